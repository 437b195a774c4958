/*
 * Opens the payment SDK's activity with product, price, description, trade number, channel and
 * contract fields packed as Intent extras. It is started for a result with request code 0, so the
 * outcome returns to the host activity's onActivityResult.
 */
package tv.telvador.manager;

import android.app.Activity;
import android.content.Intent;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.gcssloop.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class OrderManager {

    private String mChannelId;
    private Activity mActivity;

    public OrderManager(Activity activity, String channelId) {
        mActivity = activity;
        mChannelId = channelId;
    }

    /**
     * Every value is passed as a string exactly as given, with no checks. A null argument reaches
     * the payment activity as a null extra.
     */
    public void toOrder(String pid, String pname, String pprice,String pdesc, String order, String extra, String isContract) {
        Logger.i("toOrder");
        Logger.i("channelId: " + mChannelId);
        Logger.i("pid: " + pid +", productName:"+pname);
        Logger.i("price: " + pprice + ", desc:" + pdesc +", tradeNo:"+order);
        Logger.i("extra: " + extra + ", isContract:" + isContract);
        Intent intent = new Intent();
        intent.setClass(mActivity, DangBeiPayActivity.class);
        intent.putExtra("PID", pid);
        intent.putExtra("Pname", pname);
        intent.putExtra("Pprice", pprice);
        intent.putExtra("Pdesc", pdesc);
        intent.putExtra("Pchannel", mChannelId);
        intent.putExtra("order", order);
        intent.putExtra("extra", extra);
        intent.putExtra("isContract", isContract);
        mActivity.startActivityForResult(intent, 0);
    }

    private String generateOutTradNo() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar cal = Calendar.getInstance();
        Date start = cal.getTime();
        String time = sdf.format(start);
        UUID uuid = UUID.randomUUID();
        String rand = uuid.toString();
        // The trade number is "XM", then the 14-digit local time, then the first 18 hex characters
        // of a random UUID with its dashes removed, 34 characters in all.
        rand = rand.replaceAll("-", "").substring(0, 18);
        String outTradNo = "XM" + time + rand;
        Logger.i("outTradeNo:" + outTradNo);
        return outTradNo;
    }

}
