/*
 * Loads the messages between the signed-in user and one staff member, copies each one into a
 * ReplyModelClass row tagged with that staff id, and hands the rows to ReplyMessageAdapter on the
 * pull-to-refresh list. The user, branch, organisation, class and section ids come from the
 * unnamed preferences file as strings. The staff id comes from the launching intent. The callback
 * runs on the main thread, so the adapter is set straight from it. A null body or a failed call
 * shows the shared alert and leaves the list as it was.
 */
package com.dalbenia.rkinternational.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbenia.rkinternational.R;
import com.dalbenia.rkinternational.adapter.ReplyMessageAdapter;
import com.dalbenia.rkinternational.model.InboxMessagesModelClass;
import com.dalbenia.rkinternational.model.ReplyModelClass;
import com.dalbenia.rkinternational.services.ApiClient;
import com.dalbenia.rkinternational.services.ApiInterface;
import com.dalbenia.rkinternational.utils.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The thread between the signed-in user and the staff member in the "StaffUserId" extra.
 */
public class ReplyMessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_message);
        // This is 0 when the extra is absent, and it is then sent as StaffUserId=0.
        final int staffUserId = getIntent().getIntExtra("StaffUserId", 0);
        final PullToRefreshListView listView = findViewById(R.id.list_reply_messages);
        SharedPreferences mSharedPref = getSharedPreferences("", MODE_PRIVATE);

        ApiInterface apiService = ApiClient.getClient1(this).create(ApiInterface.class);
        // The arguments must follow the order of GetInBoxMessages: user, staff, branch,
        // organisation, class, section, then apikey.
        Call<ArrayList<InboxMessagesModelClass>> call = apiService.GetInBoxMessages(
                Integer.parseInt(mSharedPref.getString("UseridKey", "0")), staffUserId,
                Integer.parseInt(mSharedPref.getString("BranchIdKey", "0")),
                Integer.parseInt(mSharedPref.getString("orgnizationIdKey", "0")),
                Integer.parseInt(mSharedPref.getString("ClassidKey", "0")),
                Integer.parseInt(mSharedPref.getString("BranchSectionIDKey", "0")), Utility.getSchoolApiKey(this));
        call.enqueue(new Callback<ArrayList<InboxMessagesModelClass>>() {
            @Override
            public void onResponse(Call<ArrayList<InboxMessagesModelClass>> call, Response<ArrayList<InboxMessagesModelClass>> response) {
                if (response.body() == null) {
                    Utility.showAlertDialog(ReplyMessageActivity.this);
                    return;
                }
                // One row is made per message, in the order the server sent them.
                ArrayList<ReplyModelClass> rows = new ArrayList<>();
                for (InboxMessagesModelClass message : response.body()) {
                    // Rows are copies, not the parsed objects, because the row type also carries
                    // the staff id and the attachment views that the adapter binds.
                    ReplyModelClass row = new ReplyModelClass();
                    row.setFrom(message.getFrom());
                    row.setIsReply(message.getIsReply());
                    row.setMessage(message.getMessage());
                    row.setMessageFrom(message.getMessageFrom());
                    row.setMessageID(message.getMessageID());
                    row.setReplyOrForwardedMessageID(message.getReplyOrForwardedMessageID());
                    row.setSubject(message.getSubject());
                    row.setTo(message.getTo());
                    row.setCreatedDate(message.getCreatedDate());
                    row.setFromId(message.getFromId());
                    row.setReplyMessage(message.getReplyMessage());
                    // Every row gets the same staff id, the one this screen was opened for.
                    row.setStaffUserId(staffUserId);
                    row.setFileName(message.getFileName());
                    // The server's own values are set first. The code below replaces them only
                    // when the path splits into at least two parts.
                    row.setFilePath(message.getFilePath());
                    // File path may come as "name,url"
                    String[] file = message.getFilePath().split(",");
                    // For "notes.pdf,files/notes.pdf" the name becomes "notes.pdf" and the path
                    // "files/notes.pdf". A path without a comma gives one part and keeps the
                    // server's FileName and FilePath. With more commas, only the first two parts
                    // are used.
                    if (file.length >= 2) {
                        row.setFileName(file[0]);
                        row.setFilePath(file[1]);
                    }
                    rows.add(row);
                }
                // The adapter gets the application context, the activity and the list view itself.
                listView.setAdapter(new ReplyMessageAdapter(getApplicationContext(), ReplyMessageActivity.this, rows, listView));
            }

            @Override
            public void onFailure(Call<ArrayList<InboxMessagesModelClass>> call, Throwable t) {
                Utility.showAlertDialog(ReplyMessageActivity.this);
            }
        });
    }
}
