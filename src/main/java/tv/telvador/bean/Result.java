package tv.telvador.bean;

/**
 * 服务端统一返回结构
 */
public class Result<T> {

    /**
     * Numeric status of the reply; content holds the payload as T, and toString prints it through
     * the payload's own toString.
     */
    private int result;
    private T content;

    public int getResult() {
        return result;
    }

    public T getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Result{" +
                "result=" + result +
                ", content=" + content +
                '}';
    }
}
