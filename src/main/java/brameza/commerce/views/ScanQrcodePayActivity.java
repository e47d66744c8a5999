/*
 * Displays an online payment QR code fetched from the server for the saved account, reusing the
 * full-screen QR display it inherits. On success the returned code string is shown. On failure the
 * error text is shown as a toast. The nested CardInfoBinder fills card-face views from the saved
 * user and from school images, and with must be called first because every image method uses the
 * context it stores.
 */
package brameza.commerce.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import brameza.commerce.R;
import brameza.commerce.core.AppConfigHolder;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.SpUtils;
import brameza.commerce.utils.ToastUtils;
import brameza.commerce.views.offlineqrcode.OfflineQrCodeService;

/**
 * 联机付款码（不支持脱机码的账户，extra key=HOME）
 */
public class ScanQrcodePayActivity extends QrCodeActivity {

    /** 卡包模式（保存的标志 card_package_mode，默认关闭） */
    public static boolean isCardPackageMode() {
        // Only an exact "1" turns the mode on, and an unset key reads as empty and therefore off.
        return "1".equals(SpUtils.getString("card_package_mode"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty accType is still sent, while the null ticketId is left out of the form. The
        // callback runs on the main thread, so it can update views directly.
        OfflineQrCodeService.getInstance().fetchOnlineBarCode(UserMe.load().getAccount(), "", "00", null,
                (type, code, result) -> {
                    if (code == 0) {
                        // The service has already pulled the qrCode string out of the response, so
                        // data is the code itself.
                        showCode(result.toString());
                    } else {
                        // The error text is the server message for status 1, and for status -1 it
                        // is the response body or the exception text.
                        ToastUtils.show(this, result.toString());
                    }
                });
    }

    /**
     * 卡包模式下把本地用户信息和学校图片填入卡面
     */
    public static class CardInfoBinder {
        /**
         * Loaded once when the binder is created, so a user saved later is not reflected here.
         */
        private final UserMe user = UserMe.load();
        private Context context;

        public CardInfoBinder with(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Glide loads asynchronously, and card_icon shows while loading and when the avatar is
         * null or fails to load.
         */
        public CardInfoBinder avatar(ImageView avatar) {
            Glide.with(context).load(user.getAvatar()).placeholder(R.drawable.card_icon)
                    .error(R.drawable.card_icon).into(avatar);
            return this;
        }

        public CardInfoBinder ownerInfo(TextView name, TextView number, TextView college) {
            name.setText(user.getName());
            number.setText(user.getUserSno());
            college.setText(user.getCollege());
            return this;
        }

        /** 学生显示学号，教职工显示工号 */
        public CardInfoBinder identityLabels(TextView cn, TextView en) {
            boolean staff = "教职工".equals(user.getIdentity());
            // Any identity other than the exact staff label, including null, gets the student
            // labels.
            cn.setText(staff ? R.string.staff_number_cn : R.string.student_number_cn);
            en.setText(staff ? R.string.staff_number_en : R.string.student_number_en);
            return this;
        }

        public CardInfoBinder frontSide(ImageView wordArts, ImageView badge, ImageView banner, ConstraintLayout front) {
            school(wordArts, "word_arts");
            school(badge, "badge");
            school(banner, "banner");
            return this;
        }

        public CardInfoBinder backSide(ImageView badge, ImageView banner, ConstraintLayout back) {
            school(badge, "badge");
            school(banner, "banner");
            return this;
        }

        /** 卡面上的文字用白色 */
        public CardInfoBinder textViews(TextView[] views) {
            // An empty array changes nothing, while a null array throws.
            for (TextView view : views) {
                view.setTextColor(Color.WHITE);
            }
            return this;
        }

        public CardInfoBinder artsCenter(ImageView artsCenter) {
            school(artsCenter, "arts_center");
            return this;
        }

        /**
         * Each name loads <base>schoolimages/<name>.png, and school_image covers both loading and
         * failure.
         */
        private void school(ImageView view, String name) {
            Glide.with(context).load(AppConfigHolder.getInstance().getImageUrl(name))
                    .placeholder(R.drawable.school_image).error(R.drawable.school_image).into(view);
        }
    }
}
