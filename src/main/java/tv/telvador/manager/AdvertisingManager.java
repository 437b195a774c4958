/*
 * Shows a full-screen image over the splash activity whenever the calendar day or the looked-up
 * package version has advanced since it was last shown, then hides it five seconds later. The
 * constructor runs firstStartAD, which compares today's date string and the installed version code
 * with the values saved in default SharedPreferences. When either is newer, showAd adds the image
 * view and the new values are stored, and hiddenAD then starts a timer that sets the view to GONE.
 * hiddenAD depends on showAd having run first, because the view it hides is created there.
 */
package tv.telvador.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import tv.telvador.R;
import tv.telvador.SplashActivity;

public class AdvertisingManager {

    private static final String TAG = "AdvertisingManager";
    private Context mContext;
    private SplashActivity mSplashActivity;

    private ImageView imageView;

    private static final String VERSION_KEY = "versionCode";
    private static final String DATE = "date";

    public AdvertisingManager(SplashActivity splashActivity)
    {
        this.mSplashActivity = splashActivity;
        mContext = splashActivity;
        // The hide timer starts only when the image was just added, so imageView is non-null
        // whenever hiddenAD runs.
        if (firstStartAD()) {
            hiddenAD();
        }
    }

    private boolean firstStartAD()
    {
        Log.i(TAG, "firstStartAD");
        // versionCode stays 0 when the package lookup fails, and 0 never exceeds the stored
        // default of 0, so then only a date change can bring up the image.
        int versionCode = 0;
        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo("tv.telvador.ynyd", 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        if (pi != null)
        {
            versionCode = pi.versionCode;
        }

        String currentdate = getDate();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        int lastVersion = prefs.getInt(VERSION_KEY, 0);
        // This default sorts before any current date built by getDate, so the first run shows the
        // image.
        String lastDate = prefs.getString(DATE, "19000101");
        // Dates are compared as strings, which works because getDate builds fixed-width year,
        // month and day parts, so string order matches calendar order.
        if (versionCode > lastVersion || currentdate.compareTo(lastDate) > 0)
        {
            showAd();
            prefs.edit().putString(DATE, currentdate).apply();
            prefs.edit().putInt(VERSION_KEY, versionCode).apply();
            return true;
        }
        else
        {
            return false;
        }
    }

    private void showAd()
    {
        Log.i(TAG, "showAd");
        //创建ImageView
        imageView=new ImageView(mContext);
        //设置缩放方式
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        //设置显示图片
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
        imageView.setImageResource(R.drawable.bg_black_loading);

        // addContentView layers the image on top of the activity's existing content, filling the
        // parent in both directions.
        mSplashActivity.addContentView(imageView, params);
    }


    @SuppressLint("CheckResult")
	private void hiddenAD()
    {
        Log.i(TAG, "hiddenAD");
        // The timer emits once after five seconds, and observeOn moves the callback to the main
        // thread because views may only be changed there. The returned Disposable is not kept,
        // which is what the CheckResult suppression covers.
        Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        imageView.setVisibility(View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // The error path also hides the image, so a timer failure does not leave
                        // it covering the screen.
                        imageView.setVisibility(View.GONE);
                    }
                });
    }

    private String getDate()
    {
        Calendar cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        int year = cal.get(Calendar.YEAR);
        // zero-based month; only used for ordering comparisons
        int month = cal.get(Calendar.MONTH);
        // Pads single-digit values with a leading zero, so month 3 becomes "03" and each part
        // stays two characters wide.
        String month_2bit = month < 10 ? "0" + month : String.valueOf(month);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String day_2bit = day < 10 ? "0" + day : String.valueOf(day);
        return sb.append(year).append(month_2bit).append(day_2bit).toString();
    }
}
