/*
 * Renders a file message as a card. bind picks a thumbnail or type icon, shows the lowercased file
 * name and, for outgoing files, the upload progress and a cancel button. The message's timeLen
 * field is reused as a file-type code: bind derives it from the extension the first time and
 * stores it, and onItemClick passes it on to the details screen. A non-empty object id marks a
 * password-protected file. The first tap asks for the password and checks its hash, and the static
 * unlockedPackets set remembers opened packets so later taps go straight to MucFileDetails.
 */
package com.altarel.im.chat.view.chatHolder;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.im.R;
import com.altarel.im.chat.bean.message.ChatMessage;
import com.altarel.im.chat.helper.ImageLoader;
import com.altarel.im.chat.helper.UploadHelper;
import com.altarel.im.chat.ui.dialog.InputDialog;
import com.altarel.im.chat.ui.mucfile.MucFileDetails;
import com.altarel.im.chat.ui.mucfile.MucFileIconUtil;
import com.altarel.im.chat.ui.mucfile.bean.MucFileBean;
import com.altarel.im.chat.util.CryptoUtil;
import com.altarel.im.chat.util.FileNameUtil;
import com.altarel.im.chat.util.ImageUtil;
import com.altarel.im.chat.util.ToastUtil;
import com.altarel.im.chat.util.filter.RegexInputFilter;
import com.altarel.im.chat.view.FileProgressPar;
import com.altarel.im.chat.view.SelectionFrame;

import java.util.HashSet;
import java.util.Set;

public class FileHolder extends BaseChatHolder {

    /**
     * Holds the packet ids unlocked by a correct password. It is static, so every FileHolder
     * shares it; it is never cleared here and lasts for the life of the process.
     */
    public static Set<String> unlockedPackets = new HashSet<>();

    ImageView avatar;
    TextView name;
    FileProgressPar progress;
    ImageView cancelView;

    @Override
    public void initViews(View convertView) {
        avatar = convertView.findViewById(R.id.iv_card_head);
        name = convertView.findViewById(R.id.person_name);
        progress = convertView.findViewById(R.id.chat_card_light);
        cancelView = convertView.findViewById(R.id.chat_upload_cancel_iv);
        TextView title = convertView.findViewById(R.id.person_title);
        title.setText(getString(R.string.chat_file));
        warpView = convertView.findViewById(R.id.chat_warp_view);
    }

    @Override
    public boolean isCardStyle() {
        return true;
    }

    @Override
    public void bind(ChatMessage chatMessage) {
        String fileName = FileNameUtil.getFileName(context, chatMessage);
        // Image names keep the FileNameUtil result; for anything else the content is used as the
        // name instead.
        if (!ImageUtil.isImage(fileName)) {
            fileName = chatMessage.getContent();
        }
        // With no usable name, bind returns before the name, progress and cancel button are
        // updated.
        if (TextUtils.isEmpty(fileName))
            return;

        // A positive timeLen is a cached type code. Code 1 loads the file itself as an image, and
        // other codes select a type icon.
        if (chatMessage.getTimeLen() > 0) {
            if (chatMessage.getTimeLen() == 1) {
                ImageLoader.loadImage(context, fileName, avatar);
            } else {
                MucFileIconUtil.setIconByType(chatMessage.getTimeLen(), avatar);
            }
        } else {
            String file_postfix;
            int lastIndex = fileName.lastIndexOf(".");
            // Without a dot, no icon is set and timeLen stays 0, so the extension is looked up
            // again on the next bind.
            if (lastIndex != -1) {
                file_postfix = fileName.substring(lastIndex + 1).toLowerCase();
                // Only png, jpg and gif count as images here, matched after lowercasing, so
                // "photo.JPG" loads as an image and caches type 1.
                if (file_postfix.equals("png") || file_postfix.equals("jpg") || file_postfix.equals("gif")) {
                    ImageLoader.loadImage(context, fileName, avatar);
                    chatMessage.setTimeLen(1);
                } else {
                    setFileIcon(file_postfix, avatar, chatMessage);
                }
            }
        }

        String path;
        if (TextUtils.isEmpty(chatMessage.getFilePath())) {
            path = chatMessage.getContent();
        }else{
            path = chatMessage.getFilePath();
        }
        // The shown name is the last path segment, lowercased: a file path of
        // "/sdcard/Docs/Report.PDF" shows "report.pdf".
        fileName = path.substring(path.lastIndexOf("/") + 1).toLowerCase();
        this.name.setText(fileName);

        // Progress shows only for sent messages whose upload is neither flagged done nor at 100.
        boolean progressHide = !isSend || chatMessage.getUploadSchedule() == 100 || chatMessage.isUpload();
        progress.setShowProgress(!progressHide);

        if (isSend) {
            // The cancel button stays visible while an outgoing upload is unfinished; the null
            // checks allow layouts that lack it.
            if (chatMessage.isUpload() || (chatMessage.getUploadSchedule() >= 100)) {
                if (cancelView != null) {
                    cancelView.setVisibility(View.GONE);
                }
            } else {
                if (cancelView != null) {
                    cancelView.setVisibility(View.VISIBLE);
                }
            }
        }
        progress.setProgress(chatMessage.getUploadSchedule());

        extraView.setVisibility(View.GONE);
        if (cancelView != null) {
            cancelView.setOnClickListener(v -> onCancelUpload(v));
        }

        // Message state 2 overrides the above: the cancel button is hidden and the progress reset
        // to 0.
        if (this.chatMessage.getMessageState() == 2) {
            cancelView.setVisibility(View.GONE);
            progress.setProgress(0);
        }

    }

    private void onCancelUpload(View v) {
        SelectionFrame selectionFrame = new SelectionFrame(context);
        selectionFrame.setContent(getString(R.string.cancel_upload),
                getString(R.string.sure_cancel_upload), new SelectionFrame.SelectionListener() {
                    @Override
                    public void onConfirm() {
                        // This is checked again at confirm time, since the upload may finish while
                        // the dialog is open; the cancel is keyed by packet id.
                        if (!chatMessage.isUpload()) {
                            UploadHelper.cancelUpload(chatMessage.getPacketId());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
        selectionFrame.show();
    }

    @Override
    protected void onItemClick(View view) {
        // A tap needs either content or a resolvable file name; otherwise only a toast is shown.
        if (TextUtils.isEmpty(chatMessage.getContent()) && TextUtils.isEmpty(FileNameUtil.getFileName(context, chatMessage))) {
            ToastUtil.showToast(context, getString(R.string.alert_not_have_file));
            return;
        }

        // 加密文件需先输入密码
        if (!unlockedPackets.contains(chatMessage.getPacketId())
                && !TextUtils.isEmpty(chatMessage.getObjectId())) {
            // The dialog accepts only letters and digits, and its callback returns the result of
            // checkPassword.
            InputDialog dialog = new InputDialog((Activity) context,
                    context.getString(R.string.file_password), context.getString(R.string.hint_input_file_password),
                    1, 1, new InputFilter[]{new RegexInputFilter("[a-zA-Z0-9]*")}, (editText, string) -> {
                return checkPassword(view, editText, string);
            });
            dialog.setDialogId(145);
            dialog.show();
            return;
        }

        markRead(chatMessage);
        timeView.setVisibility(View.GONE);
        MucFileBean item = new MucFileBean();
        String url = chatMessage.getContent();
        String file_name = FileNameUtil.getFileName(context, chatMessage);
        // With no content URL, an image file name serves as the URL; with no file name, the URL
        // serves as the display nickname.
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(file_name) && ImageUtil.isImage(file_name)) {
            url = file_name;
        }
        if (TextUtils.isEmpty(file_name)) {
            file_name = url;
        }
        String path = TextUtils.isEmpty(chatMessage.getFilePath()) ? chatMessage.getContent() : chatMessage.getFilePath();
        int lastIndex = path.lastIndexOf("/");
        item.setName(path.substring(lastIndex + 1).toLowerCase());
        item.setUrl(url);
        item.setNickname(file_name);
        item.setSize(chatMessage.getFileSize());
        // Images are passed with state 5 and other files with state 0. The type is the timeLen
        // code that bind cached from the extension.
        item.setState(ImageUtil.isImage(file_name) ? 5 : 0);
        item.setType(chatMessage.getTimeLen());

        Intent intent = new Intent(context, MucFileDetails.class);
        intent.putExtra("data", item);
        context.startActivity(intent);
    }

    /**
     * Compares the hash of the typed text with the object id. On a match it unlocks the packet and
     * runs onItemClick again, which now passes the password gate and opens the file.
     */
    private boolean checkPassword(View v, EditText target, String text) {
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show(context, R.string.tip_file_password_empty);
            return false;
        }
        String hashed = text;
        if (!TextUtils.isEmpty(text)) {
            hashed = CryptoUtil.Hasher.hash(text);
        }
        if (!hashed.equals(chatMessage.getObjectId())) {
            ToastUtil.show(context, R.string.tip_file_password_wrong);
            return false;
        }
        // The packet must be added before calling onItemClick, or the repeat call would open the
        // password dialog again.
        unlockedPackets.add(chatMessage.getPacketId());
        onItemClick(v);
        return true;
    }

    /**
     * Maps a lowercase extension to an icon and stores its type code in timeLen: mp3 2, mp4 or avi
     * 3, ppt 4, xls 5, doc 6, rar or zip 7, txt 8, pdf 10, apk 11, and 9 for anything else, so
     * "docx" gets 9.
     */
    private void setFileIcon(String file_postfix, ImageView img, ChatMessage chatMessage) {
        if (file_postfix.equals("mp3")) {
            img.setImageResource(R.drawable.ic_muc_flie_type_y);
            chatMessage.setTimeLen(2);
        } else if (file_postfix.equals("mp4") || file_postfix.equals("avi")) {
            img.setImageResource(R.drawable.ic_muc_flie_type_v);
            chatMessage.setTimeLen(3);
        } else if (file_postfix.equals("xls")) {
            img.setImageResource(R.drawable.ic_muc_flie_type_x);
            chatMessage.setTimeLen(5);
        } else if (file_postfix.equals("doc")) {
            img.setImageResource(R.drawable.ic_muc_flie_type_w);
            chatMessage.setTimeLen(6);
        } else if (file_postfix.equals("ppt")) {
            img.setImageResource(R.drawable.ic_muc_flie_type_p);
            chatMessage.setTimeLen(4);
        } else if (file_postfix.equals("pdf")) {
            img.setImageResource(R.drawable.ic_muc_flie_type_f);
            chatMessage.setTimeLen(10);
        } else if (file_postfix.equals("apk")) {
            img.setImageResource(R.drawable.ic_muc_flie_type_a);
            chatMessage.setTimeLen(11);
        } else if (file_postfix.equals("txt")) {
            img.setImageResource(R.drawable.ic_muc_flie_type_t);
            chatMessage.setTimeLen(8);
        } else if (file_postfix.equals("rar") || file_postfix.equals("zip")) {
            img.setImageResource(R.drawable.ic_muc_flie_type_z);
            chatMessage.setTimeLen(7);
        } else {
            img.setImageResource(R.drawable.ic_muc_flie_type_what);
            chatMessage.setTimeLen(9);
        }
    }

    @Override
    public int getLayoutRes(boolean isFrom) {
        return isFrom ? R.layout.chat_from_item_card : R.layout.chat_to_item_card;
    }

}
