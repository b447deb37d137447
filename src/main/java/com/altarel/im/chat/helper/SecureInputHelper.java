package com.altarel.im.chat.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.altarel.im.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * The pay password: asks for it in a dialog, and puts it (hashed) with the payment's signature
 * into the request parameters.
 */
public class SecureInputHelper {

    /**
     * Shows the title, the amount and a password field; OK hands the typed password on.
     */
    public static Dialog showConfirm(Context context, String title, String amount, PasswordListener listener) {
        EditText input = new EditText(context);
        // A number keyboard with the typed digits masked.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint(R.string.tip_input_pay_password);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(amount)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onPassword(input.getText().toString()))
                .create();
        dialog.show();
        // Returned so the caller can dismiss it.
        return dialog;
    }

    /**
     * Adds {@code payPassword} (the password's MD5) and {@code sign} (the MD5 of signSrc) to params,
     * then hands them on with the signature's bytes.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void submit(Context context, String password, Map params, String signSrc, ErrorListener onError, SubmitListener onSubmit) {
        byte[] signature;
        try {
            // A null signSrc or password throws before anything is put into params. The error goes
            // to onError, and onSubmit is not called.
            signature = md5(signSrc);
            params.put("payPassword", hex(md5(password)));
            params.put("sign", hex(signature));
        } catch (Exception e) {
            onError.onError(e);
            return;
        }
        // The raw 16-byte digest that sign holds as 32 hex characters.
        onSubmit.onSubmit(params, signature);
    }

    private static byte[] md5(String text) throws Exception {
        // Always UTF-8, so the same text gives the same digest on every device.
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two lowercase digits per byte, with a leading zero: 10 gives "0a" and -1 gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public interface PasswordListener {
        void onPassword(String password);
    }

    public interface ErrorListener {
        void onError(Throwable error);
    }

    public interface SubmitListener {
        void onSubmit(Map params, byte[] challenge);
    }
}
