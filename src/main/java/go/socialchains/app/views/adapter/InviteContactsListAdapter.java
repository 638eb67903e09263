/*
 * Shows device contacts as selectable invite rows. It keeps a full copy (rawContacts) beside the
 * displayed list (contactItems, the caller's list). search rebuilds the displayed list from the
 * full copy by name, and removeAaponContacts drops contacts whose numbers match registered users
 * from both lists. Tapping a row toggles it in selectedContacts, capped at 40. selectContact and
 * resetSellection both call inviteActions.toggleInviteControll so the host can update its invite
 * control. Each row shows up to two letter initials or a plain tinted circle, coloured by its
 * displayed position from paired five-entry palettes.
 */
package go.socialchains.app.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.chat.model.UserStatus;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.modal.contacts.ContactInviteModel;
import go.socialchains.app.views.homeScreen.newUI.ui.contacts.InviteActions;

import java.util.ArrayList;

public class InviteContactsListAdapter extends RecyclerView.Adapter<InviteContactsListAdapter.ContactsViewHolder> {
    private Context context;
    /**
     * The last user list given to removeAaponContacts. checkAapoonContacts reads it.
     */
    ArrayList<UserStatus> aapoonContacts;
    /**
     * A separate list filled from contactItems at construction. search and the registered-user
     * filter both read from it, so clearing contactItems never loses contacts.
     */
    private ArrayList<ContactInviteModel> rawContacts = new ArrayList<>();
    /**
     * The caller's list, held by reference and changed in place by search and by the
     * registered-user filter.
     */
    private ArrayList<ContactInviteModel> contactItems;
    /**
     * Kept apart from the displayed list, so selections survive a search that hides the selected
     * rows.
     */
    private ArrayList<ContactInviteModel> selectedContacts = new ArrayList<>();
    /**
     * Background tints and text colours are paired by index, and both are picked with position %
     * 5.
     */
    public static final String[] COLOR_USER_NAMES = {"#D1E9F9", "#F0DDF1", "#D7ECDE", "#F6EBD5", "#D9D9F4"};
    public static final String[] COLOR_USER_NAMES_TEXT = {"#5987A5", "#A05DA3", "#5BA372", "#957D4E", "#6262A0"};
    InviteActions inviteActions;


    public InviteContactsListAdapter(Context ctx,
                                     ArrayList<ContactInviteModel> contactItems,
                                     InviteActions inviteActions) {
        this.context = ctx;
        this.inviteActions = inviteActions;
        this.contactItems = contactItems;
        rawContacts.addAll(contactItems);
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the View Holder
        View v = LayoutInflater.from(context).inflate(R.layout.invite_contact_list_item, parent, false);
        return new ContactsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactsViewHolder holder, int pos) {
        // bindPosition must be set before bind(), because bind uses it to choose colours. A row's
        // colour therefore follows its displayed position and can change when the list is
        // filtered.
        holder.bindPosition = pos;
        holder.bind(contactItems.get(pos));
    }

    @Override
    public int getItemCount() {
        return contactItems.size();
    }

    class ContactsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ContactInviteModel inviteContact;
        int bindPosition;
        private TextView userIcon;
        private ImageView userIconBg, selectionCheckBox;
        private TextView contactName, phoneNumber;

        ContactsViewHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.userIcon);
            userIconBg = itemView.findViewById(R.id.userIconBg);
            contactName = itemView.findViewById(R.id.contactName);
            phoneNumber = itemView.findViewById(R.id.phoneNumber);
            selectionCheckBox = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(this);
            // Marks the holder as not recyclable, so RecyclerView does not reuse it for other
            // positions.
            setIsRecyclable(false);
        }

        void bind(ContactInviteModel item) {
            inviteContact = item;
            // Names longer than 22 characters show their first 22 plus "...". A 30-character name,
            // for example, shows 25 characters.
            if(item.getContactName().length()>22){
                contactName.setText(inviteContact.getContactName().substring(0,22)+"...");
            }else {
                contactName.setText(inviteContact.getContactName());
            }

            phoneNumber.setText(inviteContact.getPhoneNumber());

            // Selection is matched on both phone number and contact id; see
            // checkIsContactSelected.
            if (checkIsContactSelected(inviteContact))
                selectionCheckBox.setImageResource(R.drawable.ic_new_checkmark_defult_checked);
            else
                selectionCheckBox.setImageResource(R.drawable.ic_checkmark_defult_unchecked);


            // checking Number
            String phoneNumberm = inviteContact.getContactName().trim().replace(" ", "");
            // A name that, with its spaces removed, is only digits, '_' or '+' counts as a number.
            // For example, "+91 98" becomes "+9198", which matches, so the row shows only the
            // tinted circle.
            boolean isNumeric = phoneNumberm.matches("^[0-9_+]+$");
            if (!isNumeric) {
                String userIconText = getUserShortCut(inviteContact.getContactName());
                // getUserShortCut keeps letters only, so an empty result is the usual fallback
                // case. For example, "#team" yields "" and shows the plain circle.
                boolean isAlphabet = userIconText.matches("^[a-zA-Z]*$");
                if (isAlphabet) {
                    if (userIconText.length() > 0) {
                        userIcon.setText(userIconText);
                        userIcon.setVisibility(View.VISIBLE);
                        userIconBg.setVisibility(View.GONE);
                    } else {
                        userIconBg.setVisibility(View.VISIBLE);
                        userIcon.setVisibility(View.GONE);
                    }
                } else {
                    userIconBg.setVisibility(View.VISIBLE);
                    userIcon.setVisibility(View.GONE);
                }
            } else {
                // its Number

                userIconBg.setVisibility(View.VISIBLE);
                userIcon.setVisibility(View.GONE);

            }
            // A null drawable leaves the colours from the previous bind untouched.
            Drawable profileIcon = getProfileIcon(bindPosition);
            if (profileIcon != null) {
                // For example, bindPosition 7 gives 7 % 5 = 2, so the text is "#5BA372" on a
                // "#D7ECDE" tint.
                userIcon.setTextColor(Color.parseColor(COLOR_USER_NAMES_TEXT[bindPosition % COLOR_USER_NAMES_TEXT.length]));
                userIconBg.setBackground(profileIcon);
                userIcon.setBackground(profileIcon);
            }

        }

        Drawable getProfileIcon(int pos) {
            try {
                // Any exception while loading or tinting is logged, and null is returned.
                Drawable wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, R.drawable.ic_contacts_bg));
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor(COLOR_USER_NAMES[pos % COLOR_USER_NAMES.length]));
                return wrappedDrawable;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        /**
         * Splits the name on whitespace and takes the first character of each word when it is a
         * letter, stopping at two. For example, "John 2nd Smith Lee" gives "J", skips "2", then
         * "S", and the result is "JS". An empty first part from leading whitespace is skipped by
         * the length check.
         */
        String getUserShortCut(String userName) {
            StringBuilder textIcon = new StringBuilder();

            if (userName != null && userName.length() > 0) {
                try {
                    String[] nameMembers = userName.split("\\s+");
                    int initialLength = 1;

                    for (int i = 0; i < nameMembers.length; i++) {
                        if (nameMembers[i].length() > 0) {

                            String shortCut = nameMembers[i].substring(0, initialLength);

                            if (shortCut.matches("^[a-zA-Z]*$")) {

                                textIcon.append(shortCut);

                            }
                        }

                        if (textIcon.length() == 2) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return textIcon.toString();
        }

        public void onClick(View v) {
            switch (v.getId()) {
                // The listener is set on itemView, so this acts only if the row's root view has
                // the id _item.
                case R.id._item:
                    selectContact(inviteContact);
                    break;

                default:
                    break;

            }

        }

    }

    /**
     * Stores the registered users and runs the filter. checkAapoonContacts can later run it again
     * on the stored list.
     */
    public void removeAaponContacts(ArrayList<UserStatus> users) {

        try {
            aapoonContacts = users;
            checkAapoonContacts();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each registered user, removes the first contact in the full set whose number converts to
     * that user's number, from both the full set and the displayed list. A null or empty list
     * changes nothing and triggers no refresh.
     */
    public void checkAapoonContacts() {

        try {
            if (aapoonContacts != null && aapoonContacts.size() > 0) {
                for (UserStatus aaponContact : aapoonContacts) {
                    for (int i = 0; i < rawContacts.size(); i++) {
                        // Each contact's phone is converted with ChatUtils.getJidFromNumber and
                        // compared to the user's number. The break stops scanning once rawContacts
                        // has shifted after the removal.
                        if (ChatUtils.getJidFromNumber(rawContacts.get(i).getPhoneNumber()).equals(aaponContact.getNumber())) {
                            contactItems.remove(rawContacts.remove(i));
                            break;
                        }
                    }
                }
                // Refreshes once, after all removals.
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A blank or whitespace-only query restores the full list. Otherwise names are matched
     * case-insensitively by substring, so "an" matches both "Anita" and "Ryan". Only the emptiness
     * check trims the query. The matching itself uses the query as given.
     */
    public void search(String textQuery) {
        try {
            // Clears the caller's list in place before refilling it from rawContacts.
            contactItems.clear();
            if (textQuery.trim().length() > 0) {
                for (ContactInviteModel account : rawContacts) {
                    if (account.getContactName().toLowerCase().contains(textQuery.toLowerCase())) {
                        contactItems.add(account);
                    }
                }
            } else {
                contactItems.addAll(rawContacts);
            }
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the live displayed list, not a copy.
     */
    public ArrayList<ContactInviteModel> getAll() {
        return contactItems;
    }

    /**
     * Returns the live selection list that the adapter keeps changing.
     */
    public ArrayList<ContactInviteModel> getSelected() {
        return selectedContacts;
    }

    /**
     * Refreshes rows only when something was selected, but notifies inviteActions in every case.
     */
    public void resetSellection() {
        try {
            if (selectedContacts.size() > 0) {
                selectedContacts.clear();
                notifyDataSetChanged();
            }
            inviteActions.toggleInviteControll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the phone number and the contact id must be equal. A null phone number in a selected
     * entry throws, and the catch makes the method return false.
     */
    public boolean checkIsContactSelected(ContactInviteModel contactInviteModel) {

        try {
            for (ContactInviteModel selectedContact : selectedContacts) {
                if (selectedContact.getPhoneNumber().equals(contactInviteModel.getPhoneNumber()) && selectedContact.getContactId().equals(contactInviteModel.getContactId())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Walks backwards so removals do not skip entries, and removes every selected entry with this
     * number. It refreshes after each removal and returns false in every case.
     */
    public boolean removeSelectedItem(String number) {

        try {
            for (int i = selectedContacts.size() - 1; i >= 0; i--) {
                ContactInviteModel selectedContact = selectedContacts.get(i);
                if (selectedContact.getPhoneNumber().equals(number)) {
                    selectedContacts.remove(selectedContact);
                    notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Acts as a toggle. Deselecting goes through removeSelectedItem by number alone, so any other
     * selected entry with the same number is dropped too.
     */
    public void selectContact(ContactInviteModel contactInviteModel) {
        try {

            if (checkIsContactSelected(contactInviteModel)) {
                removeSelectedItem(contactInviteModel.getPhoneNumber());
            } else {
                // Adding is allowed while 39 or fewer are selected. The 40th pick therefore
                // succeeds, and the 41st shows the toast instead.
                if (selectedContacts.size() <= 39) {
                    selectedContacts.add(contactInviteModel);
                    notifyDataSetChanged();

                } else {
                    Toast.makeText(context.getApplicationContext(), "Max selection 40 only", Toast.LENGTH_SHORT).show();
                }
            }
            inviteActions.toggleInviteControll();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
