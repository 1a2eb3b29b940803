/*
 * Shows a two-sided message thread in a list and handles each row's attachment and reply actions.
 * getView places a row on the right when its sender id equals the stored user id and on the left
 * otherwise, and left rows also get a reply button. A row whose attachment file is not yet in the
 * local announcements folder shows a blurred preview and a download button; tapping starts
 * DownloadFileAsync, which saves the file and then shows the clear preview. A tap on a file that
 * is already saved opens it in FolioReader for epub or through showPdf for other types. A reply
 * goes from the dialog through replyMessage and sendReplyMessage; the reload in getMessages then
 * rebuilds the list, sorts it by date and scrolls to the newest row. Click handlers, network
 * callbacks, showPdf and the download task pass state through shared fields such as selectedIndex,
 * heading, extension and message, so each handler sets those fields before it calls the code that
 * reads them.
 */
package com.dalbenia.rkinternational.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.folioreader.FolioReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalbenia.rkinternational.R;
import com.dalbenia.rkinternational.model.InboxMessagesModelClass;
import com.dalbenia.rkinternational.model.ReplyModelClass;
import com.dalbenia.rkinternational.services.ApiClient;
import com.dalbenia.rkinternational.services.ApiInterface;
import com.dalbenia.rkinternational.utils.BlurTransformation;
import com.dalbenia.rkinternational.utils.ConvolutionMatrix;
import com.dalbenia.rkinternational.utils.Filename;
import com.dalbenia.rkinternational.utils.TransparentProgressDialog;
import com.dalbenia.rkinternational.utils.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

/**
 * List adapter whose rows are ReplyModelClass items. Each item also keeps references to the views
 * of its row, and the asynchronous code updates the row through those references.
 */
public class ReplyMessageAdapter extends BaseAdapter {

    private static final String TAG = ReplyMessageAdapter.class.getName();
    public Context mContext;
    Activity activity;
    /**
     * Starts as the list the caller passed in. getMessages replaces it with a new list, and after
     * that the caller's list is no longer the one on screen.
     */
    ArrayList<ReplyModelClass> mReplyList = new ArrayList<>();
    ArrayList<ReplyModelClass> mReplyListDup = new ArrayList<>();
    /**
     * Name and extension of the attachment that was touched last. showPdf reads both. getView
     * overwrites extension for every row it binds, so each click handler recomputes it before it
     * opens a file.
     */
    String heading, extension;
    PullToRefreshListView listView;
    public LayoutInflater inflater;
    Typeface fontRoboto;

    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;
    private ConnectivityManager conMgr;
    private TransparentProgressDialog mProgressbar;
    String orgId, mUserID;
    String academicYearId;
    String locId;
    String branchId;
    String classId;
    String sectionid;
    /**
     * Taken from the row being replied to. It is sent with the inbox reload and copied onto every
     * rebuilt row.
     */
    int staffUserId;
    String from;
    String isReply;
    /**
     * Copy of the row being replied to. The send button overwrites message with the typed text
     * before the request is built.
     */
    String message, messageFrom, replyOrForwardedMessageID, subject, to;
    int messageID;
    Dialog dialog;
    EditText userInput;
    /**
     * Position of the last attachment tap. DownloadFileAsync copies it when the task is
     * constructed.
     */
    int isRead = 1, selectedIndex;
    /**
     * Holds only the most recently started download task.
     */
    DownloadFileAsync downlaodAsynck;
    /**
     * The plain ListView inside the pull-to-refresh view. It is used to scroll after a reload.
     */
    ListView mListView;

    /**
     * Reads the session ids from preferences. Each default argument is the field itself, which is
     * still null at that point, so a missing key leaves the field null. mUserID, branchId, orgId,
     * classId and sectionid must hold numeric strings, because getView and getMessages pass them
     * to Integer.parseInt.
     */
    public ReplyMessageAdapter(Context applicationContext, Activity activity, ArrayList<ReplyModelClass> messagesList, PullToRefreshListView listView) {
        this.mContext = applicationContext;
        this.activity = activity;
        this.mReplyList = messagesList;
        this.listView = listView;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The font is loaded once and shared by every row's text views.
        this.fontRoboto = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");
        mSharedPref = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
        orgId = mSharedPref.getString("orgnizationIdKey", orgId);
        mUserID = mSharedPref.getString("UseridKey", mUserID);
        academicYearId = mSharedPref.getString("academicyearIdKey", academicYearId);
        locId = mSharedPref.getString("LocIdKey", locId);
        branchId = mSharedPref.getString("BranchIdKey", branchId);
        classId = mSharedPref.getString("ClassidKey", classId);
        sectionid = mSharedPref.getString("BranchSectionIDKey", sectionid);
        mListView = listView.getRefreshableView();

    }

    /**
     * Binds one row: picks the sender side, fills the message and quote, adds links, then shows
     * the attachment as a clear or blurred preview depending on whether the local file exists.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        File localFile;
        View view = convertView;
        final String filePath;

        // The holder and the two attachment listeners are created only when a new view is
        // inflated. Recycled views reuse them, and the listeners find their row through the view
        // tag that is refreshed on every bind.
        if (view == null) {

            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_reply, null);
            holder.leftLayout = view.findViewById(R.id.left);
            holder.rightLayout = view.findViewById(R.id.right);
            holder.left_duration = view.findViewById(R.id.from_time_duration);
            holder.right_duration = view.findViewById(R.id.to_time_duration);

            holder.left_msg = view.findViewById(R.id.from_messages);
            holder.right_msg = view.findViewById(R.id.to_messages);
            holder.left_replyMessage = view.findViewById(R.id.from_reply_messages);
            holder.right_replyMessage = view.findViewById(R.id.to_reply_messages);
            holder.mReply = view.findViewById(R.id.reply_chat);
            holder.mDownloadImage = view.findViewById(R.id.download_image);
            holder.mImage = view.findViewById(R.id.detail_event_imageview_listitem);
            holder.pBar = view.findViewById(R.id.progressBar1);
            holder.mAttachment = view.findViewById(R.id.rl_attachment);
            holder.mAttachment.setVisibility(View.GONE);

            holder.left_msg.setTypeface(fontRoboto);
            holder.right_msg.setTypeface(fontRoboto);
            holder.left_duration.setTypeface(fontRoboto);
            holder.right_duration.setTypeface(fontRoboto);


            holder.mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the position written during the last bind of this view.
                    int pos = Integer.parseInt(view.getTag().toString().trim());
                    selectedIndex = pos;
                    ReplyModelClass replyModel = mReplyList.get(pos);
                    heading = replyModel.getFileName();
                    final String filePath1 = replyModel.getFilePath();
                    Filename filename = new Filename(filePath1, '/', '.');
                    extension = filename.extension();
                    // The saved copy lives under the storage dir with the row's file name. Whether
                    // it exists decides between opening the file and downloading it.
                    File file = new File(Utility.getStorageDir(mContext) + "/MyClassBoard/Announcements/" + heading);
                    if (file.exists()) {

                        // epub files open in the in-app reader. Every other type goes to showPdf,
                        // which reads the heading and extension just set.
                        if (extension.equalsIgnoreCase("epub")) {
                            FolioReader.get().openBook(file.getAbsolutePath());
                        } else
                            showPdf();
                    } else {

                        // The bar and button are the views the model stored at its last bind. The
                        // button is hidden while the download runs.
                        ProgressBar pBar = mReplyList.get(selectedIndex).getpBar();
                        ImageView downloadImage = mReplyList.get(selectedIndex).getDownloadImage();
                        downloadImage.setVisibility(View.GONE);
                        pBar.setVisibility(View.VISIBLE);

                        conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                        // The download starts only when an active network reports that it is both
                        // available and connected.
                        if (conMgr.getActiveNetworkInfo() != null
                                && conMgr.getActiveNetworkInfo().isAvailable()
                                && conMgr.getActiveNetworkInfo().isConnected()) {

                            // The task copies selectedIndex and heading in its field initializers,
                            // so a later tap cannot redirect a download that is already running.
                            downlaodAsynck = new DownloadFileAsync();
                            downlaodAsynck.execute(filePath1);
                        } else {
                            // Without a network, the download button comes back so the user can
                            // tap again.
                            pBar.setVisibility(View.GONE);
                            downloadImage.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, "Check your Network Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Same flow as the preview image listener, started from the download button instead.
            holder.mDownloadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int pos = Integer.parseInt(view.getTag().toString().trim());
                    selectedIndex = pos;
                    ReplyModelClass replyModel = mReplyList.get(pos);
                    heading = replyModel.getFileName();
                    final String filePath1 = replyModel.getFilePath();
                    Filename filename = new Filename(filePath1, '/', '.');
                    extension = filename.extension();

                    File file = new File(Utility.getStorageDir(mContext) + "/MyClassBoard/Announcements/" + heading);
                    if (file.exists()) {

                        if (extension.equalsIgnoreCase("epub")) {
                            FolioReader.get().openBook(file.getAbsolutePath());
                        } else
                            showPdf();
                    } else {

                        ProgressBar pBar = mReplyList.get(selectedIndex).getpBar();
                        ImageView downloadImage = mReplyList.get(selectedIndex).getDownloadImage();
                        downloadImage.setVisibility(View.GONE);
                        pBar.setVisibility(View.VISIBLE);

                        conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                        if (conMgr.getActiveNetworkInfo() != null
                                && conMgr.getActiveNetworkInfo().isAvailable()
                                && conMgr.getActiveNetworkInfo().isConnected()) {

                            downlaodAsynck = new DownloadFileAsync();
                            downlaodAsynck.execute(filePath1);
                        } else {
                            pBar.setVisibility(View.GONE);
                            downloadImage.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, "Check your Network Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Messages whose sender id equals the logged-in user id go to the right side. Any other id
        // goes to the left.
        if (mReplyList.get(position).getFromId() == Integer.parseInt(mUserID)) {
            holder.right_msg.setText(Html.fromHtml(mReplyList.get(position).getMessage()));
            holder.right_duration.setText(Html.fromHtml(mReplyList.get(position).getCreatedDate()));
            String replyMessage = mReplyList.get(position).getReplyMessage();
            // Both Java null and the literal text "null" mean there is no quoted message, and the
            // quote view is hidden.
            if (replyMessage != null && !replyMessage.equals("null")) {
                holder.right_replyMessage.setVisibility(View.VISIBLE);
                holder.right_replyMessage.setText(Html.fromHtml(replyMessage));
            } else
                holder.right_replyMessage.setVisibility(View.GONE);
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.VISIBLE);

        } else {


            holder.left_msg.setText(Html.fromHtml(mReplyList.get(position).getMessage()));
            holder.left_duration.setText(Html.fromHtml(mReplyList.get(position).getCreatedDate()));
            String replyMessage = mReplyList.get(position).getReplyMessage();
            if (replyMessage != null && !replyMessage.equals("null")) {
                holder.left_replyMessage.setVisibility(View.VISIBLE);
                holder.left_replyMessage.setText(Html.fromHtml(replyMessage));
            } else
                holder.left_replyMessage.setVisibility(View.GONE);
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.GONE);

            // Only left-side rows get a reply handler. It is installed again on every bind.
            holder.mReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Copies the tapped row's fields into adapter fields, because sendReplyMessage
                    // builds its request from those fields after the dialog closes.
                    int pos = Integer.parseInt(view.getTag().toString().trim());
                    ReplyModelClass replyModel = mReplyList.get(pos);
                    from = replyModel.getFrom();
                    isReply = replyModel.getIsReply();
                    message = replyModel.getMessage();
                    messageFrom = replyModel.getMessageFrom();
                    replyOrForwardedMessageID = replyModel.getReplyOrForwardedMessageID();
                    subject = replyModel.getSubject();
                    messageID = replyModel.getMessageID();
                    to = replyModel.getTo();

                    staffUserId = replyModel.getStaffUserId();

                    // A Dialog needs a context that is tied to a window, so it is built from the
                    // row's root view context.
                    dialog = new Dialog(view.getRootView().getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_reply);
                    TextView tvMessage = dialog.findViewById(R.id.message);
                    userInput = dialog.findViewById(R.id.chat_edit_text_reply);
                    ImageButton btnSend = dialog.findViewById(R.id.enter_chat_reply);

                    // The dialog shows the original message above the input box.
                    tvMessage.setText(message);

                    btnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Replaces the message field with the trimmed typed text, so the
                            // request carries the reply and not the original message.
                            message = userInput.getText().toString().trim();
                            // subject is checked first, so when both values are empty only "Enter
                            // Subject" is shown.
                            if (subject.length() > 0 && message.length() > 0) {
                                replyMessage();
                                dialog.cancel();
                            } else if (subject.length() == 0) {
                                Toast.makeText(mContext, "Enter Subject", Toast.LENGTH_SHORT).show();
                            } else if (message.length() == 0) {
                                Toast.makeText(mContext, "Enter Message", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    dialog.show();
                }
            });

        }
        // Turns a mention match into its captured handle, without the "@".
        final Linkify.TransformFilter mentionFilter = new Linkify.TransformFilter() {
            public final String transformUrl(final Matcher match, String url) {
                return match.group(1);
            }
        };

        // Each mention becomes a link built from the scheme text and the handle. For example,
        // "@abc_1" is transformed to "abc_1" and then prefixed to "httpabc_1".
        final Pattern mentions = Pattern.compile("@([A-Za-z0-9_-]+)");
        final String web = "http";
        String messageText = mReplyList.get(position).getMessage();
        // Web links are added only when the message text contains "http". Both side views are
        // linkified, whichever one is visible.
        if (messageText.contains("http")) {
            Linkify.addLinks(holder.left_msg, Linkify.WEB_URLS);
            Linkify.addLinks(holder.right_msg, Linkify.WEB_URLS);
        }

        Linkify.addLinks(holder.left_msg, mentions, web, null, mentionFilter);
        Linkify.addLinks(holder.right_msg, mentions, web, null, mentionFilter);

        // Tags are rewritten on every bind so the shared listeners act on the row now shown in
        // this view.
        holder.mReply.setTag(position);
        holder.mImage.setTag(position);
        holder.mDownloadImage.setTag(position);
        holder.pBar.setTag(position);
        // The model keeps this row's views so that click handlers and DownloadFileAsync can change
        // them later. The references are replaced whenever the position is bound again.
        final ReplyModelClass replyModel = mReplyList.get(position);
        replyModel.setpBar(holder.pBar);
        replyModel.setDownloadImage(holder.mDownloadImage);
        replyModel.setImage(holder.mImage);
        filePath = replyModel.getFilePath();
        Filename filename = new Filename(filePath, '/', '.');
        extension = filename.extension();
        // Every attachment view is reset first because views are recycled. Rows without an
        // attachment keep them hidden.
        holder.pBar.setVisibility(View.GONE);
        holder.mDownloadImage.setVisibility(View.GONE);
        holder.mImage.setVisibility(View.GONE);
        holder.mAttachment.setVisibility(View.GONE);
        if (filePath.length() > 0) {


            // The literal text "null" means there is no attachment.
            if (!filePath.equalsIgnoreCase("null")) {
                holder.mAttachment.setVisibility(View.VISIBLE);
                holder.mImage.setVisibility(View.VISIBLE);
                heading = replyModel.getFileName();
                localFile = new File(Utility.getStorageDir(mContext) + "/MyClassBoard/Announcements/" + heading);
                // A saved file marks the row as downloaded and gets an unblurred preview.
                if (localFile.exists()) {
                    mReplyList.get(position).setDownloaded(true);
                    if (filePath != null) {
                        // Document types get a fixed icon. Any other extension is treated as an
                        // image and loaded from the remote path.
                        if (extension.equalsIgnoreCase("pdf")) {
                            holder.mImage.setImageResource(R.drawable.pdf_icon);
                        } else if (extension.equalsIgnoreCase("epub")) {
                            holder.mImage.setImageResource(R.drawable.epub);
                        } else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
                            holder.mImage.setImageResource(R.drawable.excel_icon);
                        } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                            holder.mImage.setImageResource(R.drawable.doc_icon);
                        } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
                            holder.mImage.setImageResource(R.drawable.ppt_icon);
                        } else {
                            Picasso.get().load(filePath).into(holder.mImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                        }
                    }
                } else {
                    // Not downloaded yet: show a blurred preview with the download button
                    if (filePath != null) {
                        // Each type's icon is decoded and blurred on every bind, which runs on the
                        // UI thread. The download button is shown right away.
                        if (extension.equalsIgnoreCase("pdf")) {
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pdf_icon);
                            holder.mImage.setImageBitmap(applyGaussianBlur(bitmap));
                            holder.mDownloadImage.setVisibility(View.VISIBLE);

                        } else if (extension.equalsIgnoreCase("epub")) {
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.epub);
                            holder.mImage.setImageBitmap(applyGaussianBlur(bitmap));
                            holder.mDownloadImage.setVisibility(View.VISIBLE);

                        } else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.excel_icon);
                            holder.mImage.setImageBitmap(applyGaussianBlur(bitmap));
                            holder.mDownloadImage.setVisibility(View.VISIBLE);
                        } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.doc_icon);
                            holder.mImage.setImageBitmap(applyGaussianBlur(bitmap));
                            holder.mDownloadImage.setVisibility(View.VISIBLE);
                        } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ppt_icon);
                            holder.mImage.setImageBitmap(applyGaussianBlur(bitmap));
                            holder.mDownloadImage.setVisibility(View.VISIBLE);
                        } else {

                            // holder is not final, so the callback uses this final copy.
                            final ViewHolder finalHolder = holder;
                            // The remote image is blurred with radius 20. The download button
                            // appears only after the image loads, so a failed load leaves the row
                            // without a button.
                            Picasso.get().load(filePath)
                                    .transform(new BlurTransformation(mContext, 20))
                                    .into(holder.mImage, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            finalHolder.mDownloadImage.setVisibility(View.VISIBLE);

                                        }

                                        @Override
                                        public void onError(Exception e) {
                                        }
                                    });


                        }
                    }

                }
            }
        }

        return view;
    }

    /**
     * Applies a 3x3 kernel with weight 8 in the centre, 4 on the edges and 2 in the corners. The
     * weights sum to 32. The factor and offset are set on ConvolutionMatrix as shown.
     */
    public static Bitmap applyGaussianBlur(Bitmap src) {
        double[][] GaussianBlurConfig = new double[][]{{2, 4, 2}, {4, 8, 4}, {2, 4, 2}};
        ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
        convMatrix.applyConfig(GaussianBlurConfig);
        convMatrix.Factor = 64;
        convMatrix.Offset = 0;
        return ConvolutionMatrix.computeConvolution3x3(src, convMatrix);
    }

    /**
     * Counts the current list. After a reload, that is the new list built by getMessages.
     */
    @Override
    public int getCount() {

        return mReplyList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Sends the reply only when the network check passes. Otherwise it shows a toast and sends
     * nothing.
     */
    private void replyMessage() {
        conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {

            sendReplyMessage();
        } else {
            Toast.makeText(mContext, "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts the reply as a form map built from the fields set by the reply listener. ToID is the
     * messageFrom of the replied-to row.
     */
    private void sendReplyMessage() {

        // A new progress dialog is created for each send. The response and failure callbacks
        // dismiss it.
        mProgressbar = new TransparentProgressDialog(activity, R.drawable.spinner_loading_imag);
        if (mProgressbar != null && !mProgressbar.isShowing())
            mProgressbar.show();

        HashMap<String, String> sendReply = new HashMap<>();
        sendReply.put("MessageID", String.valueOf(messageID));
        sendReply.put("UserId", String.valueOf(mUserID));
        sendReply.put("Subject", subject);
        sendReply.put("Message", message);
        sendReply.put("ToID", messageFrom);
        sendReply.put("OrganisationID", String.valueOf(orgId));
        sendReply.put("apikey",  Utility.getSchoolApiKey(mContext));

        ApiInterface apiService = ApiClient.getClient1(mContext).create(ApiInterface.class);

        Call<String> call = apiService.ReplyMessage(sendReply);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (mProgressbar != null && mProgressbar.isShowing())
                    mProgressbar.dismiss();
                if (response != null && response.body() != null) {
                    String replyMessage = response.body();
                    // A body of exactly "1" means success, and the input is cleared and the thread
                    // reloaded. Any other body shows an error whose OK button also reloads.
                    if (replyMessage.equals("1")) {
                        userInput.setText("");
                        dialog.cancel();
                        GetInBoxMessages();
                    } else {
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
                        alertbox.setTitle("ERROR");
                        alertbox.setMessage("Message sending error.Try again !!")
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface d, int id) {
                                                GetInBoxMessages();
                                            }
                                        });

                        AlertDialog alert = alertbox.create();
                        alert.show();
                    }

                } else {
                    // A missing body shows the shared alert from Utility.
                    Utility.showAlertDialog(activity);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a transport failure the spinner is dismissed before the alert is shown.
                if (mProgressbar != null && mProgressbar.isShowing())
                    mProgressbar.dismiss();
                Utility.showAlertDialog(activity);
            }
        });
    }

    /**
     * Reloads the thread only when the network check passes.
     */
    private void GetInBoxMessages() {

        conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {

            getMessages();
        } else {
            Toast.makeText(mContext, "Check your Network Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fetches the inbox for the stored ids and rebuilds the list from the result. The ids are
     * parsed from the preference strings on every call.
     */
    private void getMessages() {

        ApiInterface apiService =
                ApiClient.getClient1(mContext).create(ApiInterface.class);
        Call<ArrayList<InboxMessagesModelClass>> call = apiService.GetInBoxMessages(Integer.parseInt(mUserID),
                staffUserId, Integer.parseInt(branchId), Integer.parseInt(orgId), Integer.parseInt(classId),
                Integer.parseInt(sectionid), Utility.getSchoolApiKey(mContext));
        call.enqueue(new retrofit2.Callback<ArrayList<InboxMessagesModelClass>>() {
            @Override
            public void onResponse(Call<ArrayList<InboxMessagesModelClass>> call, Response<ArrayList<InboxMessagesModelClass>> response) {

                if (response != null && response.body() != null) {

                    // The first reload clears the list object the caller passed in, and a new list
                    // takes its place.
                    mReplyList.clear();
                    mReplyListDup.clear();
                    mReplyList = null;
                    mReplyList = new ArrayList<>();
                    ArrayList<InboxMessagesModelClass> mMessageList = response.body();

                    if (mMessageList != null || mMessageList.size() > 0) {

                        mReplyList.clear();
                        mReplyListDup.clear();
                        mReplyList = null;
                        mReplyList = new ArrayList<>();

                        // Each server message becomes a new model with no row views attached.
                        // getView attaches views when the row is bound.
                        for (InboxMessagesModelClass imessageModel : mMessageList) {
                            String from = imessageModel.getFrom();
                            String isReply = imessageModel.getIsReply();
                            String message = imessageModel.getMessage();
                            String messageFrom = imessageModel.getMessageFrom();
                            int messageID = imessageModel.getMessageID();
                            String replyOrForwardedMessageID = imessageModel.getReplyOrForwardedMessageID();
                            String subject = imessageModel.getSubject();
                            String to = imessageModel.getTo();
                            String createdDate = imessageModel.getCreatedDate();
                            int fromID = imessageModel.getFromId();
                            String replyMessage = imessageModel.getReplyMessage();
                            String fileName = imessageModel.getFileName();
                            String filePath = imessageModel.getFilePath();

                            // File path may come as "name,url"
                            String[] nameAndPath = filePath.split(",");
                            if (nameAndPath.length >= 2) {
                                fileName = nameAndPath[0];
                                filePath = nameAndPath[1];
                            }

                            ReplyModelClass replyModel = new ReplyModelClass();
                            replyModel.setFrom(from);
                            replyModel.setIsReply(isReply);
                            replyModel.setMessage(message);
                            replyModel.setMessageFrom(messageFrom);
                            replyModel.setMessageID(messageID);
                            replyModel.setReplyOrForwardedMessageID(replyOrForwardedMessageID);
                            replyModel.setSubject(subject);
                            replyModel.setTo(to);
                            replyModel.setCreatedDate(createdDate);
                            replyModel.setFromId(fromID);
                            replyModel.setReplyMessage(replyMessage);
                            // The staff id comes from the adapter field, not from the server row.
                            replyModel.setStaffUserId(staffUserId);
                            replyModel.setFileName(fileName);
                            replyModel.setFilePath(filePath);
                            mReplyList.add(replyModel);

                        }
                    }

                    // Sorts from oldest to newest by created date in the "dd MMM yyyy HH:mm"
                    // pattern with English month names. A date that cannot be parsed throws
                    // IllegalArgumentException out of onResponse.
                    Collections.sort(mReplyList, new Comparator<ReplyModelClass>() {
                        // One formatter per comparator. It is used only by this sort, on one
                        // thread.
                        private SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US);


                        @Override
                        public int compare(ReplyModelClass lhs, ReplyModelClass rhs) {
                            try {
                                return f.parse(lhs.getCreatedDate()).compareTo(f.parse(rhs.getCreatedDate()));
                            } catch (ParseException e) {
                                throw new IllegalArgumentException(e);
                            }

                        }
                    });

                    notifyDataSetChanged();
                    if (mReplyList != null && mReplyList.size() > 0) {
                        if (mMessageList != null || mMessageList.size() > 0) {

                            mListView.setSelection(mReplyList.size() - mMessageList.size());

                        }
                        // The last selection wins, so the list ends on its final row, which is the
                        // newest message.
                        mListView.setSelection(mListView.getAdapter().getCount() - 1);
                    }

                } else {
                    Utility.showAlertDialog(activity);
                }

            }

            @Override
            public void onFailure(Call<ArrayList<InboxMessagesModelClass>> call, Throwable t) {
                Utility.showAlertDialog(activity);
            }
        });

    }

    /**
     * Opens the file named by heading using the current extension. Despite the name, it handles
     * any type.
     */
    public void showPdf() {

        try {
            File file = new File(Utility.getStorageDir(mContext) + "/MyClassBoard/Announcements/" + heading);

            if (extension.equalsIgnoreCase("AVI") || extension.equalsIgnoreCase("MP4") || extension.equalsIgnoreCase("M4P") || extension.equalsIgnoreCase("M4V") || extension.equalsIgnoreCase("WMV") || extension.equalsIgnoreCase("MOV") || extension.equalsIgnoreCase("WEBM") || extension.equalsIgnoreCase("MPG") || extension.equalsIgnoreCase("MP2") || extension.equalsIgnoreCase("MPEG") || extension.equalsIgnoreCase("MPE") || extension.equalsIgnoreCase("MPV") || extension.equalsIgnoreCase("OGG") || extension.equalsIgnoreCase("FLV") || extension.equalsIgnoreCase("3G2"))
            {

                // A player can read the private file only through the FileProvider, with a grant.
                Uri videoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(videoUri, "video/*");
                // The video intent starts only if some app can handle it. Otherwise nothing
                // happens.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                }
            } else {

                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                // Other types use the MIME type that MimeTypeMap maps to the extension.
                String mimeType = myMime.getMimeTypeFromExtension(extension);
                Uri fileUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
                mContext.grantUriPermission(mContext.getPackageName() + ".fileprovider", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                newIntent.setDataAndType(fileUri, mimeType);

                // When no app handles the type, startActivity throws ActivityNotFoundException,
                // which shows the two toasts.
                try {
                    mContext.startActivity(newIntent);
                } catch (Exception e) {
                    Toast.makeText(mContext, "No handler for this type of file./ No file has found", Toast.LENGTH_SHORT).show();
                    Toast.makeText(mContext, "Please download the Docs supported App from Play store to view the file", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Catches failures before launch, such as getUriForFile rejecting a file outside the
            // paths the provider is configured for.
            Toast.makeText(mContext, "Please download the Docs supported App from Play store to view the file./ No file has found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches one row's child views so that binding avoids repeated lookups.
     */
    public static class ViewHolder {
        ImageView mDownloadImage, mImage;
        TextView left_msg, left_replyMessage, right_msg, right_replyMessage, left_duration, right_duration;
        LinearLayout leftLayout, rightLayout;
        ProgressBar pBar;
        RelativeLayout mAttachment;
        ImageButton mReply;
    }

    // Downloads the selected attachment into the announcements folder
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        // The row and name this task was started for; a later tap changes the shared fields.
        private final int index = selectedIndex;
        /**
         * The name is the row's file name, used for the saved file.
         */
        private final String name = heading;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Streams the URL into the announcements folder. It returns null on success and "failed"
         * on any exception, and onPostExecute decides what to show from that value.
         */
        @Override
        protected String doInBackground(String... aurl) {
            int count;
            File outFile = null;
            InputStream input = null;
            OutputStream output = null;

            try {

                URL url = new URL(aurl[0]);
                // This first connection is used only for the content length. The data is read from
                // a second stream opened below.
                URLConnection conexion = url.openConnection();
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();

                File root = new File(Utility.getStorageDir(mContext) + "/MyClassBoard/Announcements/");
                if (!root.exists()) {
                    // Creates the folder on the first download.
                    root.mkdirs();
                }

                outFile = new File(root, name);
                // The resolved output path must sit inside the announcements folder, because the
                // name comes from the server. A name that climbs out of it, for example one
                // holding "..", throws here, so no file is written and the download fails.
                if (!outFile.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid attachment name: " + name);
                }

                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(outFile);

                // Copies the data in 1 KB chunks.
                byte data[] = new byte[1024];

                long total = 0;


                ProgressBar pBar = mReplyList.get(index).getpBar();

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent of the content length received so far. For example, 524288 of
                    // 2097152 bytes gives 25, and the secondary bar shows 30.
                    final int progress = (int) (total * 100 / lenghtOfFile);

                    pBar.setProgress(progress);
                    pBar.setSecondaryProgress(progress + 5);


                    output.write(data, 0, count);
                }

                // The streams are closed on the success path before null is returned.
                output.flush();
                output.close();
                input.close();
                return null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any error is logged and handled by the cleanup below.
                e.printStackTrace();
            }
            // The copy failed: close what was opened and drop the partial file.
            try {
                // Deleting the partial file matters because getView treats any existing file as
                // downloaded. The file is deleted only when the output stream was opened.
                if (output != null) {
                    output.close();
                    outFile.delete();
                }
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "failed";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        /**
         * Runs on the UI thread. It hides the bar, then either restores the download button or
         * shows the clear preview.
         */
        @Override
        protected void onPostExecute(String failed) {

            ReplyModelClass replyModel = mReplyList.get(index);
            ProgressBar pBar = replyModel.getpBar();
            pBar.setVisibility(View.GONE);
            // A failed download leaves the row not downloaded, with its download button.
            if (failed != null) {
                replyModel.getDownloadImage().setVisibility(View.VISIBLE);
                return;
            }
            // Marks the row as downloaded and resets the shared extension field from this row's
            // path.
            replyModel.setDownloaded(true);
            final String filePath1 = replyModel.getFilePath();
            Filename filename = new Filename(filePath1, '/', '.');
            extension = filename.extension();
            if (filePath1 != null) {
                ImageView image = replyModel.getImage();
                // Clears the blurred bitmap before the new icon is set.
                image.setImageResource(android.R.color.transparent);
                if (extension.equalsIgnoreCase("pdf")) {
                    image.setImageResource(R.drawable.pdf_icon);
                } else if (extension.equalsIgnoreCase("epub")) {
                    image.setImageResource(R.drawable.epub);
                } else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
                    image.setImageResource(R.drawable.excel_icon);
                } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                    image.setImageResource(R.drawable.doc_icon);
                } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
                    image.setImageResource(R.drawable.ppt_icon);
                } else {
                    // Non-document types reload the remote image without the blur.
                    Picasso.get().load(filePath1).into(image);

                }
            }
        }

    }

}
