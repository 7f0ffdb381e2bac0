/*
 * Inflates one clan member row and fills in the member's name, points, level and CCRS. Row taps
 * and kick taps go to the callback. The kick control shows only when the viewer owns the clan and
 * the row is not the viewer's own.
 */
package de.quavotix.cardcontest.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.quavotix.cardcontest.R;
import de.quavotix.cardcontest.api.DataProvider;
import de.quavotix.cardcontest.api.beans.clan.ClanMember;

public class ClanMemberViewController {

    private ClanMember member;
    private ClanMemberViewCallback callback;
    /**
     * Field name kept as it stands.
     */
    private TextView playerNameView, levelView, pointsView, CCRSView;
    private View kickView;
    private View root;
    private boolean isClanOwner;

    public ClanMemberViewController(ClanMember member, LayoutInflater inflater, ViewGroup group, boolean isClanOwner, ClanMemberViewCallback callback){
        this.member = member;
        this.isClanOwner = isClanOwner;
        this.callback = callback;
        // attachToRoot is false; the caller adds getView() to its list.
        this.root = inflater.inflate(R.layout.view_clan_member, group, false);
        init();
        refresh();
    }

    private void init(){
        playerNameView = root.findViewById(R.id.clanMemberName);
        pointsView = root.findViewById(R.id.clanMemberPoints);
        levelView = root.findViewById(R.id.clanMemberLevel);
        CCRSView = root.findViewById(R.id.clanMemberCCRS);
        kickView = root.findViewById(R.id.clanMemberKick);
    }

    private void refresh(){
        playerNameView.setText(member.getName());
        pointsView.setText(String.valueOf(member.getPoints()));
        levelView.setText(String.valueOf(member.getLevel()));
        CCRSView.setText(String.valueOf(member.getCcrs()));

        // Decides whether the owner is able to kick the user
        kickView.setVisibility(isClanOwner && !member.getUsername().equals(DataProvider.instance.getMe().getUsername())
                ? View.VISIBLE
                : View.GONE
        );
        kickView.setOnClickListener(view -> {
            callback.onMemberKick(member);
        });
        root.setOnClickListener(view -> {
           callback.onMemberClick(member);
        });
    }

    public View getView() {
        return root;
    }

    public interface ClanMemberViewCallback{
        public void onMemberKick(ClanMember member);

        public void onMemberClick(ClanMember member);
    }
}
