package tv.telvador.utils;

public class LimitUtils {

    /**
     * 按照取值区间，获取指定的值
     * @param srcValue 当前值
     * @param minLimit 最小值
     * @param maxLimit 最大值
     */
    public static long takeValueByLimit(long srcValue, long minLimit, long maxLimit) {
        // An inverted range leaves the value unchanged: takeValueByLimit(5, 10, 1) returns 5.
        if (maxLimit >= minLimit) {
            if (srcValue < minLimit) {
                srcValue = minLimit;
            } if (srcValue > maxLimit) {
                srcValue = maxLimit;
            }
        }
        return srcValue;
    }

}
