/*
 * Order data read from the server. Every field, including the price and the contract flag, is kept
 * as text and never parsed, and the class has getters only. toString quotes each field, so a
 * missing value prints as 'null' rather than being left out, which keeps logged orders comparable
 * field by field.
 */
package tv.telvador.bean;

/**
 * 下单参数, field names as the server sends them
 */
public class DbOrderReturnInfo {

    private String PID;
    private String Pname;
    private String Pprice;
    private String Pdesc;
    private String order;
    private String extra;
    private String isContract;

    public String getPID() {
        return PID;
    }

    public String getPname() {
        return Pname;
    }

    public String getPprice() {
        return Pprice;
    }

    public String getPdesc() {
        return Pdesc;
    }

    public String getOrder() {
        return order;
    }

    public String getExtra() {
        return extra;
    }

    public String getIsContract() {
        return isContract;
    }

    @Override
    public String toString() {
        return "DbOrderReturnInfo{" +
                "PID='" + PID + '\'' +
                ", Pname='" + Pname + '\'' +
                ", Pprice='" + Pprice + '\'' +
                ", Pdesc='" + Pdesc + '\'' +
                ", order='" + order + '\'' +
                ", extra='" + extra + '\'' +
                ", isContract='" + isContract + '\'' +
                '}';
    }
}
