/*
 * Shows the members of one broadcast conversation, found by the jid passed in the intent, in a
 * paged RecyclerView with a name search, an add button and a per-member dialog to view the
 * member's profile or remove the member. onCreate opens a Realm instance, reads the jid and builds
 * the views. setData then looks up the conversation and attaches the adapter. getTotalNoMembers
 * fetches the member count, installs the search watcher and loads the first page through
 * getNoMembersList. Scrolling to the end requests more with isLoadMore set, and onRestart resets
 * that flag and reloads. The fields listMember, totalNoMembers and isLoadMore are shared by these
 * steps, and the Realm instance is released in onDestroy.
 */
package go.socialchains.app.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.base.RxFunction;
import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.GroupMemberApi;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.helper.Utilities;
import go.socialchains.app.views.ApplicationNavigation;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class BroadcastMemberActivity extends AppCompatActivity implements View.OnClickListener {

   /**
    * Random key for this activity's Realm instance; the same value is passed to
    * RealmUtils.getInstance in onCreate and to closeInstance in onDestroy so the two calls pair
    * up.
    */
   String uuid = UUID.randomUUID().toString();
   /**
    * Every method that touches the database checks this for null first, so a missing instance
    * leaves the screen empty rather than failing.
    */
   Realm realm = null;
   private Toolbar toolbar;
   private CompositeDisposable compositeDisposable;
   private BroadcastMemberAdapter memberAdapter;
   private EditText etSearch;
   private TextView tvMemberCount;
   private RecyclerView rvList;
   private LinearLayout llSearchEmptyView;
   private Button btnAdd;
   private String jid = "";
   private RealmConversation conversation;
   /**
    * Holds the latest list emitted by getTotalBrdMembersListRX; it is replaced wholesale on each
    * emission, not appended to, and the adapter is handed the same reference.
    */
   private List<RealmGroupMember> listMember = new ArrayList<>();
   /**
    * Compared with listMember.size() to decide whether another page is needed; stays 0 until the
    * count observable emits.
    */
   private int totalNoMembers = 0;
   /**
    * Passed to the list query; set to true by the scroll listener and reset to false only in
    * onRestart, so the first load after create or restart is requested with false.
    */
   private boolean isLoadMore = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The steps run in this order because setData needs the Realm from getInstance, the jid from
      // getIntentData and rvList from initView.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.broadcast_member_activity);
      realm = RealmUtils.getInstance(uuid, getClass().getName());
      setToolbar();
      getIntentData();
      initView();
      setOnclickListner();
      setData();
   }

   private void setToolbar() {
      toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      // requireNonNull throws if no action bar exists; the previous line installs the layout
      // toolbar as the action bar, so it is expected to be present.
      Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
   }

   private void getIntentData() {
      jid = getIntent().getStringExtra("ARGS_JID");
   }

   private void initView() {
      llSearchEmptyView = findViewById(R.id.llSearchEmptyView);
      btnAdd = findViewById(R.id.btnAdd);
      etSearch = findViewById(R.id.etSearch);
      tvMemberCount = findViewById(R.id.tvMemberCount);
      rvList = findViewById(R.id.rvList);
      rvList.setLayoutManager(new LinearLayoutManager(this));
   }

   /**
    * If realm is null or the jid matches nothing, conversation stays null, getTotalNoMembers does
    * nothing and the list stays empty with no message. Exceptions are only printed.
    */
   private void setData() {
      try {
         if (realm != null) {
            conversation = ConversationApi.getConversation(realm, jid);
         }
         memberAdapter = new BroadcastMemberAdapter(this, listMember);
         rvList.setAdapter(memberAdapter);
         rvList.addOnScrollListener(onScrollListener);
         getTotalNoMembers();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Example: with members named "Alice" and "Bob", text "AL" keeps Alice and hides the empty
    * view. Text "zz" matches nobody, so the empty view shows over an empty list. Empty text
    * restores the full list. The count label always shows the full list size, not the filtered
    * size.
    */
   private void filter(String text) {
      try {
         List<RealmGroupMember> filterdNames = new ArrayList<>();
         for (RealmGroupMember search : listMember) {
            // Matching is case-insensitive on the conversation name. A member without a
            // conversation is not matched.
            if (search.getRealmConversation() != null && search.getRealmConversation().getName() != null
                    && search.getRealmConversation().getName().toLowerCase().contains(text.toLowerCase())) {
               filterdNames.add(search);
            }
         }
         if (text.isEmpty()) {
            llSearchEmptyView.setVisibility(View.GONE);
         } else {
            llSearchEmptyView.setVisibility(filterdNames.isEmpty() ? View.VISIBLE : View.GONE);
         }
         tvMemberCount.setText(listMember.size() + " Members");
         memberAdapter.updateData(text.isEmpty() ? listMember : filterdNames);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Loads the next page of members when the end of the list is reached and no search is active
   private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
         // The search must be empty because the adapter then shows a filtered subset. Paging stops
         // once the loaded size equals the total. onScrolled fires repeatedly, so each scroll at
         // the bottom can request again while the sizes differ.
         if (isLastVisible() && etSearch.getText().toString().trim().isEmpty() && listMember.size() != totalNoMembers) {
            isLoadMore = true;
            getNoMembersList();
         }
      }
   };

   /**
    * For an empty adapter findLastCompletelyVisibleItemPosition returns -1 and the item count is
    * 0, so -1 + 1 == 0 and this returns true. The cast relies on the LinearLayoutManager set in
    * initView.
    */
   boolean isLastVisible() {
      LinearLayoutManager layoutManager = ((LinearLayoutManager) rvList.getLayoutManager());
      int pos = layoutManager.findLastCompletelyVisibleItemPosition();
      int numItems = Objects.requireNonNull(rvList.getAdapter()).getItemCount();
      return (pos + 1 == numItems);
   }

   private void getTotalNoMembers() {
      if (realm != null && conversation != null && conversation.isValid()) {
         compositeDisposable = new CompositeDisposable();
         compositeDisposable.add(RxFunction.getTotalNonBrdMemberCountRX(realm, conversation.getJid())
                 .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                       // The search watcher is installed only after the count arrives, so filter
                       // runs on a loaded list. Its runnable reruns filter with the trimmed text,
                       // and the first page is then requested.
                       totalNoMembers = integer;
                       Runnable runnable = () -> filter(etSearch.getText().toString().trim());
                       ChatUtils.funSetEditTextWatcher(etSearch, runnable);
                       getNoMembersList();
                    }

                    @Override
                    public void onError(Throwable e) {
                       ChatUtils.printLog("FileCreateDeleteLog", String.valueOf(e.getMessage()));
                       // On failure the total keeps its previous value and only a generic toast is
                       // shown.
                       Toast.makeText(BroadcastMemberActivity.this, getResources().getString(R.string.alert_something_want_wrong), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                       ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                 }));
      }
   }

   private void getNoMembersList() {
      // checkRealmObjectValid covers the null and invalid-object cases that getTotalNoMembers
      // checks by hand.
      if (realm != null && DBUtils.checkRealmObjectValid(conversation)) {
         compositeDisposable = new CompositeDisposable();
         compositeDisposable.add(RxFunction.getTotalBrdMembersListRX(realm, conversation.getJid(), isLoadMore)
                 .subscribeWith(new DisposableObserver<List<RealmGroupMember>>() {
                    @Override
                    public void onNext(List<RealmGroupMember> items) {
                       // The adapter gets the full new list even if search text is active; the
                       // filter is applied again only on the next text change.
                       listMember = items;
                       tvMemberCount.setText(listMember.size() + " Members");
                       memberAdapter.updateData(listMember);
                    }

                    @Override
                    public void onError(Throwable e) {
                       ChatUtils.printLog("FileCreateDeleteLog", String.valueOf(e.getMessage()));
                       Toast.makeText(BroadcastMemberActivity.this, getResources().getString(R.string.alert_something_want_wrong), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                       ChatUtils.printLog("FileCreateDeleteLog", "");
                    }
                 }));
      }
   }

   private void setOnclickListner() {
      btnAdd.setOnClickListener(this);
   }

   @Override
   public boolean onSupportNavigateUp() {
      onBackPressed();
      return true;
   }

   @Override
   protected void onRestart() {
      // Runs whenever the stopped activity comes back, for example after AddMemberActivity started
      // from onClick, so both the count and the list are fetched again from the first request.
      isLoadMore = false;
      getTotalNoMembers();
      super.onRestart();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Subscriptions are disposed before the Realm instance is closed, so their callbacks do not
      // reach a closed database.
      if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
         compositeDisposable.dispose();
      }
      if (realm != null) {
         RealmUtils.closeInstance(realm, uuid, getClass().getName());
      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.btnAdd:
            // The shared selection array is cleared so earlier picks do not carry into the picker.
            // The two extras tell AddMemberActivity which conversation to edit and which flow it
            // was opened from.
            if (DBUtils.checkRealmObjectValid(conversation)) {
               Utilities.clearSelectedMemberArray();
               Intent intent = new Intent(BroadcastMemberActivity.this, AddMemberActivity.class);
               intent.putExtra("ARGS_JID", conversation.getJid());
               intent.putExtra("ARGS_INTENT", "FROM_ADD_BROADCAST_MEMBER");
               startActivity(intent);
            }
            break;
      }
   }

   /**
    * An inner, non-static class so rows can reach the activity's conversation and realm fields and
    * use the activity as the dialog context.
    */
   public class BroadcastMemberAdapter extends RecyclerView.Adapter<BroadcastMemberAdapter.ViewHolder> {

      private Context context;
      private List<RealmGroupMember> list;

      public BroadcastMemberAdapter(Context context, List<RealmGroupMember> list) {
         // Keeps the caller's list reference, not a copy; updateData swaps it.
         this.list = list;
         this.context = context;
      }

      @NonNull
      @Override
      public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(context).inflate(R.layout.layout_broadcast_member, parent, false);
         return new ViewHolder(view);
      }

      @Override
      public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
         RealmGroupMember member = list.get(position);
         // Realm objects that are deleted or invalid are shown as an empty row with no click
         // handler.
         if (member != null && member.isValid()) {
            // Name and avatar fall back to an empty string when the member has no linked
            // conversation. An empty or null avatar loads the placeholder drawable without the
            // circle crop.
            holder.tvName.setText(member.getRealmConversation() != null ? member.getRealmConversation().getName() : "");
            String avatar = member.getRealmConversation() != null ? member.getRealmConversation().getAvatar() : "";
            if (avatar != null && !avatar.isEmpty()) {
               // Glide is bound to the application instance, so the load follows the app lifecycle
               // rather than this activity's.
               Glide.with(SocialChainApp.getInstance()).load(avatar)
                       .placeholder(R.drawable.ic_error_new_dm)
                       .apply(RequestOptions.circleCropTransform()).into(holder.imgImage);
            } else {
               Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(holder.imgImage);
            }

            // Each click re-checks that both the broadcast conversation and the member's
            // conversation exist; the lambda captures the member bound at this position.
            holder.itemView.setOnClickListener(view -> {
               if (conversation != null && member.getRealmConversation() != null) {
                  openViewProfileDialog(member.getRealmConversation().getName(), member.getRealmConversation().getJid(), member);
               }
            });
         } else {
            holder.tvName.setText("");
            Glide.with(SocialChainApp.getInstance()).load(R.drawable.ic_error_new_dm).into(holder.imgImage);
            holder.itemView.setOnClickListener(null);
         }
      }

      /**
       * The chosen row is matched by its label text in the switch, so a label changed in arrayList
       * must be changed in the matching case too.
       */
      private void openViewProfileDialog(String name, String memberJId, RealmGroupMember groupMember) {
         AlertDialog.Builder builder = new AlertDialog.Builder(BroadcastMemberActivity.this);
         builder.setTitle(name);
         List<String> arrayList = new ArrayList<>();
         arrayList.add("View Profile");
         arrayList.add("Remove Member");
         builder.setAdapter(new ArrayAdapter<>(BroadcastMemberActivity.this, android.R.layout.simple_list_item_1, arrayList), (dialog, which) -> {
            String strName = arrayList.get(which);
            switch (strName) {
               case "Remove Member":
                  try {
                     // The toast is shown before the removal runs. The broadcast jid is passed as
                     // both the first and second argument along with the member's jid. The
                     // activity then closes through onBackPressed instead of refreshing the list.
                     if (realm != null && conversation != null && conversation.isValid()) {
                        Toast.makeText(BroadcastMemberActivity.this, getResources().getString(R.string.brdMemberRemove), Toast.LENGTH_SHORT).show();
                        GroupMemberApi.removeGroupMember(realm, conversation.getJid(), conversation.getJid(), groupMember.getMemberJid());
                        onBackPressed();
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
                  break;
               case "View Profile":
                  // The profile jid is the stored member jid plus "@" and
                  // CHAT_SERVER_SERVICE_NAME; a member jid "abc" becomes "abc@" followed by that
                  // constant.
                  ApplicationNavigation.getInstance().showProfileByJId(BroadcastMemberActivity.this, memberJId + "@" + Constant.CHAT_SERVER_SERVICE_NAME);
                  break;
            }
         });
         AlertDialog alertDialog = builder.create();
         alertDialog.show();
      }

      @Override
      public int getItemCount() {
         return list.size();
      }

      /**
       * Looks up the name and image views once per inflated row so binding does not repeat
       * findViewById.
       */
      public class ViewHolder extends RecyclerView.ViewHolder {
         TextView tvName;
         ImageView imgImage;

         public ViewHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvName);
            imgImage = v.findViewById(R.id.imgImage);
         }
      }

      /**
       * Replaces the list reference and refreshes every row with notifyDataSetChanged, with no
       * diffing.
       */
      public void updateData(List<RealmGroupMember> listMember) {
         this.list = listMember;
         notifyDataSetChanged();
      }

      /**
       * Returns the live list the adapter is showing, not a copy.
       */
      public List<RealmGroupMember> getData() {
         return list;
      }
   }
}
