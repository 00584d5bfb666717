/*
 * Reads an incoming SMS, pulls a verification code out of its text and rebroadcasts it inside the
 * app. The PDU parts are decoded and their bodies joined in order. getVerificationCode then cuts
 * out the text between the first ':' and the next '.'. The result goes out through
 * LocalBroadcastManager with action "otp" and extra "message", so only receivers registered in
 * this process get it; the extra is null when no such span exists.
 */
package talents.learnearn.otp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = SmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        String smsText = "";
        if (bundle != null) {
            // "pdus" holds one byte array per message part. A long SMS arrives in several parts,
            // so the bodies are joined before parsing.
            final Object[] pdusObj = (Object[]) bundle.get("pdus");
            SmsMessage[] message = new SmsMessage[pdusObj.length];
            for (int i = 0; i < message.length; i++) {
                message[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                smsText += message[i].getMessageBody().toString();
                message[i].getOriginatingAddress();
            }

            Intent otpIntent = new Intent("otp");

            // For example "Your OTP:4821. Do not share" gives "4821".
            String verificationCode = getVerificationCode(smsText);
            otpIntent.putExtra("message", verificationCode);
            LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
        }
    }


    // The code is the text between the first ':' and the following '.'
    private String getVerificationCode(String message) {
        String code = null;
        int index = message.indexOf(":");

        if (index != -1) {
            int start = index + 1;
            try {
                // If no '.' follows the colon, indexOf returns -1 and substring throws; the catch
                // swallows it and null is returned.
                code = message.substring(start, message.indexOf(".", start));
            } catch (Exception e) {
            }

        }

        return code;
    }
}
