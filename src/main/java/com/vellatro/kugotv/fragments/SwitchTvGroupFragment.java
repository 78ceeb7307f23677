/*
 * Lets the user step backward and forward through the cached TV channel groups with two buttons,
 * showing the selected group's name in upper case and reporting it to an OnGroupChangedListener.
 * The list, the selected index and the pending direction sit in one static DataHolder, so every
 * instance of the fragment shares them and they outlast its views. A click first tests whether the
 * neighbouring group's type is protected. If it is, the click records the direction and opens a
 * password dialog, whose result returns through onSwitchGroupPasswordDialogCompleted and either
 * enters that group or skips to the nearest unprotected one. onResume reloads the list from
 * CachedData and redraws.
 */
package com.vellatro.kugotv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vellatro.kugotv.R;
import com.vellatro.kugotv.data.cache.CachedData;
import com.vellatro.kugotv.data.models.Group;

public class SwitchTvGroupFragment extends Fragment implements SwitchGroupPasswordDialogFragment.SwitchGroupPasswordDialogListener {

    /**
     * Static, so the selected index survives the fragment being destroyed and recreated.
     * DataHolder's methods reach their state through this field, so it must stay the only
     * DataHolder.
     */
    private static DataHolder DATA = new DataHolder();

    private OnGroupChangedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_switch_tv_group,container,false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so the anonymous click listeners can pass the fragment itself to the dialog as its
        // result listener; inside them, this is the click listener.
        final SwitchTvGroupFragment fragment = this;

        ImageButton prevBtn = view.findViewById(R.id.prevGroupButton);

        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing can be browsed before onResume has loaded groups, or when the cache has
                // none. Returning here also keeps move from working on a zero size.
                if(DATA.channelGroups==null || DATA.channelGroups.size()==0){
                    return;
                }

                // Set before the dialog opens, because the dialog's callback reads it to know
                // which way to go.
                DATA.direction = MoveDirection.PREVIOUS;
                // Only the immediate neighbour (offset -1, wrapping) is tested; an unprotected
                // neighbour is entered at once.
                if (DATA.isPrevProtected()) {
                    SwitchGroupPasswordDialogFragment dialog = new SwitchGroupPasswordDialogFragment();
                    dialog.setListener(fragment);
                    dialog.show(getFragmentManager(), "dialog");
                } else {
                    if(DATA.moveToPrevious()){
                        updateView();
                    }
                }

            }
        });

        ImageButton nextBtn = view.findViewById(R.id.nextGroupButton);

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the previous-group button.
                if(DATA.channelGroups==null || DATA.channelGroups.size()==0){
                    return;
                }

                // Recorded for onSwitchGroupPasswordDialogCompleted, as for the previous-group
                // button.
                DATA.direction = MoveDirection.NEXT;
                if (DATA.isNextProtected()) {
                    SwitchGroupPasswordDialogFragment dialog = new SwitchGroupPasswordDialogFragment();
                    dialog.setListener(fragment);
                    dialog.show(getFragmentManager(), "dialog");
                } else {
                    if(DATA.moveToNext()){
                        updateView();
                    }
                }

            }
        });



    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume so the list follows the cache. currentGroupIndex is kept from
        // before, unless the reloaded list is too short for it.
        DATA.channelGroups = CachedData.getInstance().getTvGroups(getContext());
        // The cache must return a list rather than null, since size() is read from it here.
        // Example: index 7 with a reloaded list of 5 groups falls back to 0, while index 3 with 5
        // groups stays at 3.
        if(DATA.currentGroupIndex>=DATA.channelGroups.size()){
            DATA.currentGroupIndex=0;
        }
        // Redraws and notifies the listener even when the index is unchanged.
        updateView();

    }

    private enum MoveDirection{
        PREVIOUS,NEXT
    }

    /**
     * Holds the group list, the selected index and the last requested direction. For a non-empty
     * list, move always leaves the index between 0 and size-1.
     */
    private static final class DataHolder{
        Group.List channelGroups;
        int currentGroupIndex;
        MoveDirection direction;


        public boolean moveToNext(){
            return move(1);
        }

        public boolean moveToPrevious(){
            return move(-1);
        }

        // moves the current index by the offset, wrapping around the list in both directions
        public boolean move(int offset){
            // Returns false only when no list has been loaded, and callers redraw only on true.
            if(channelGroups==null){
                return false;
            }

            int newIndex = DATA.currentGroupIndex + offset;

            // With 5 groups, 4+1=5 wraps to 0, 4+3=7 becomes 7%5=2, and 1-7=-6 has 5 added twice
            // to give 4.
            if(newIndex==DATA.channelGroups.size()){
                newIndex=0;
            } else if(newIndex>DATA.channelGroups.size()){
                newIndex = newIndex % DATA.channelGroups.size();
            } else if(newIndex<0){
                while(newIndex<0){
                    newIndex+=DATA.channelGroups.size();
                }
            }

            DATA.currentGroupIndex = newIndex;
            return true;
        }


        /**
         * Finds the group that move would select for the same offset, with the same wrapping, but
         * leaves currentGroupIndex unchanged. Returns null when no list is loaded.
         */
        private Group getGroupAtOffset(int offset){
            if(channelGroups==null){
                return null;
            }

            int newIndex = DATA.currentGroupIndex + offset;

            if(newIndex==DATA.channelGroups.size()){
                newIndex=0;
            } else if(newIndex>DATA.channelGroups.size()){
                newIndex = newIndex % DATA.channelGroups.size();
            } else if(newIndex<0){
                while(newIndex<0){
                    newIndex+=DATA.channelGroups.size();
                }
            }

            return channelGroups.get(newIndex);
        }

        /**
         * Returns the offset from the current index, starting at 1, of the first group whose type
         * is not protected. The offset can pass the end of the list, and move wraps it the same
         * way, so it lands on that group. When every group is protected it stops at the list's
         * size, a full turn back to the current group.
         */
        public int findNextNotProtected(){
            Group group = null;
            int offset = 0;
            // The null start forces a first check at offset 1. Example: with 4 groups, current 2
            // and groups 3 and 0 protected, offset 1 hits 3, offset 2 hits 0, and offset 3 hits 1,
            // so 3 is returned.
            while((group==null || group.getType().isProtected()) && offset<DATA.channelGroups.size()){
                offset++;
                group = getGroupAtOffset(offset);
            }

            return offset;
        }

        /**
         * Tells a click whether stepping forward needs the password; false when no list is loaded.
         */
        public boolean isNextProtected(){
            Group group = getGroupAtOffset(1);
            if(group!=null){
                return group.getType().isProtected();
            }
            else {
                return false;
            }
        }

        /**
         * Mirrors findNextNotProtected going backwards, returning an offset from -1 down to minus
         * the list's size. Example: with 4 groups, current 1 and group 0 protected, -1 hits 0 and
         * -2 wraps to 3, so -2 is returned if 3 is unprotected.
         */
        public int findPrevNotProtected(){
            Group group = null;
            int offset = 0;
            while((group==null || group.getType().isProtected()) && offset>-DATA.channelGroups.size()){
                offset--;
                group = getGroupAtOffset(offset);
            }

            return offset;
        }

        /**
         * Same test for the group one step back.
         */
        public boolean isPrevProtected(){
            Group group = getGroupAtOffset(-1);
            if(group!=null){
                return group.getType().isProtected();
            }
            else {
                return false;
            }
        }


    }

    @Override
    public void onSwitchGroupPasswordDialogCompleted(boolean success) {
        if (success) { // password is correct so move to the protected group
            switch (DATA.direction) {
                case NEXT:
                    if(DATA.moveToNext()){
                        updateView();
                    }
                    break;
                case PREVIOUS:
                    if(DATA.moveToPrevious()){
                        updateView();
                    }
                    break;
            }

        } else { // skip to the nearest unprotected group in that direction

            // When every group is protected, the offset is a full turn, so the index ends where it
            // began and the same group is redrawn and reported again.
            switch (DATA.direction) {
                case NEXT:
                    if(DATA.move(DATA.findNextNotProtected())){
                        updateView();
                    }
                    break;
                case PREVIOUS:
                    if(DATA.move(DATA.findPrevNotProtected())){
                        updateView();
                    }
                    break;
            }
        }
    }


    private void updateView(){
        if(DATA.channelGroups==null || DATA.channelGroups.size()==0) {
            return;
        }

        // The name label is looked up in the host activity's view tree, not in this fragment's own
        // layout, so the activity must hold a view with this id.
        TextView groupNameTxt = getActivity().findViewById(R.id.radioGroupName);
        groupNameTxt.setText(DATA.channelGroups.get(DATA.currentGroupIndex).getName().toUpperCase());
        // Notified on every redraw, including a resume that keeps the same group.
        if(listener!=null) {
            listener.onGroupChanged(DATA.channelGroups.get(DATA.currentGroupIndex));
        }
    }

    public void setListener(OnGroupChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the newly selected group after each successful move and on each resume.
     */
    public interface OnGroupChangedListener {
        void onGroupChanged(Group group);
    }

}
