/*
 * Lets the user cycle through the cached video-on-demand groups with previous and next buttons,
 * writing the chosen group's name in upper case and passing the group to an
 * OnGroupChangedListener. The groups, the index and the pending direction live in a single static
 * DataHolder shared by all instances of the fragment. Each click checks whether the adjacent
 * group's type is protected. A protected neighbour opens a password dialog, and its reply through
 * onSwitchGroupPasswordDialogCompleted either steps into that group or jumps to the closest
 * unprotected one the same way. Each resume refreshes the list from CachedData and redraws.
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
import com.vellatro.kugotv.data.models.vod.VodGroup;

import java.util.List;

public class SwitchVodGroupFragment extends Fragment implements SwitchGroupPasswordDialogFragment.SwitchGroupPasswordDialogListener {

    /**
     * Static, so the selection outlives the fragment's views and instances. DataHolder's methods
     * go through this field for their state, so it must remain the only DataHolder.
     */
    private static DataHolder DATA = new DataHolder();

    private OnGroupChangedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_switch_vod_group,container,false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gives the anonymous click listeners a handle on the fragment, which is handed to the
        // dialog to receive its result.
        final SwitchVodGroupFragment fragment = this;

        ImageButton prevBtn = view.findViewById(R.id.prevGroupButton);

        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores clicks until groups are loaded and non-empty, which also spares move a
                // list of size zero.
                if(DATA.vodGroups==null || DATA.vodGroups.size()==0){
                    return;
                }

                // Must be stored before the dialog appears, since the dialog's callback decides
                // its move from it.
                DATA.direction = MoveDirection.PREVIOUS;
                // Only the group one step back, wrapping, is checked. If it is unprotected, the
                // move happens straight away.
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
                if(DATA.vodGroups==null || DATA.vodGroups.size()==0){
                    return;
                }

                // Saved for the dialog's callback, as for the previous-group button.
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

        // Refreshed from the cache on each resume. The selected index is not reset, unless the
        // refreshed list is too short for it.
        DATA.vodGroups = CachedData.getInstance().getVodGroups(getActivity());
        // getVodGroups must not return null here, since size() is called on it. Example: index 6
        // with 4 refreshed groups resets to 0, while index 2 with 4 groups is kept.
        if(DATA.currentGroupIndex>=DATA.vodGroups.size()){
            DATA.currentGroupIndex=0;
        }
        // Redraws and notifies the listener even when the selection did not change.
        updateView();

    }

    private enum MoveDirection{
        PREVIOUS,NEXT
    }

    /**
     * Carries the group list, the selected index and the direction of the last click. While the
     * list is non-empty, move keeps the index from 0 to size-1.
     */
    private static final class DataHolder{
        List<VodGroup> vodGroups;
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
            // False only when nothing has been loaded; callers redraw only on true.
            if(vodGroups==null){
                return false;
            }

            int newIndex = DATA.currentGroupIndex + offset;

            // With 3 groups, 2+1=3 wraps to 0, 2+2=4 becomes 4%3=1, and 0-4=-4 has 3 added twice
            // to give 2.
            if(newIndex==DATA.vodGroups.size()){
                newIndex=0;
            } else if(newIndex>DATA.vodGroups.size()){
                newIndex = newIndex % DATA.vodGroups.size();
            } else if(newIndex<0){
                while(newIndex<0){
                    newIndex+=DATA.vodGroups.size();
                }
            }

            DATA.currentGroupIndex = newIndex;
            return true;
        }


        /**
         * Finds the group that move would select for the same offset, with the same wrapping, but
         * leaves currentGroupIndex unchanged. Returns null when no list is loaded.
         */
        private VodGroup getGroupAtOffset(int offset){
            if(vodGroups==null){
                return null;
            }

            int newIndex = DATA.currentGroupIndex + offset;

            if(newIndex==DATA.vodGroups.size()){
                newIndex=0;
            } else if(newIndex>DATA.vodGroups.size()){
                newIndex = newIndex % DATA.vodGroups.size();
            } else if(newIndex<0){
                while(newIndex<0){
                    newIndex+=DATA.vodGroups.size();
                }
            }

            return vodGroups.get(newIndex);
        }

        /**
         * Offset, starting at 1, to the next group whose type is not protected. Passing it to move
         * selects exactly that group, since both wrap alike. When every group is protected it is
         * the list's size, a full turn back to the current group.
         */
        public int findNextNotProtected(){
            VodGroup group = null;
            int offset = 0;
            // Because group starts null, offset 1 is always examined first. Example: with 3
            // groups, current 0 and group 1 protected, offset 1 hits 1 and offset 2 hits 2, so 2
            // is returned if group 2 is unprotected.
            while((group==null || group.getType().isProtected()) && offset<DATA.vodGroups.size()){
                offset++;
                group = getGroupAtOffset(offset);
            }

            return offset;
        }

        /**
         * Decides whether the next button needs the password; false when no list is loaded.
         */
        public boolean isNextProtected(){
            VodGroup group = getGroupAtOffset(1);
            if(group!=null){
                return group.getType().isProtected();
            }
            else {
                return false;
            }
        }

        /**
         * Backward counterpart of findNextNotProtected, giving an offset from -1 down to minus the
         * list's size. Example: with 3 groups, current 0 and group 2 protected, -1 wraps to 2 and
         * -2 wraps to 1, so -2 is returned if group 1 is unprotected.
         */
        public int findPrevNotProtected(){
            VodGroup group = null;
            int offset = 0;
            while((group==null || group.getType().isProtected()) && offset>-DATA.vodGroups.size()){
                offset--;
                group = getGroupAtOffset(offset);
            }

            return offset;
        }

        /**
         * Same test for the group one step back.
         */
        public boolean isPrevProtected(){
            VodGroup group = getGroupAtOffset(-1);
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

            // If all groups are protected, the offset spans the whole list, so the index returns
            // to where it started and that group is reported again.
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
        if(DATA.vodGroups==null || DATA.vodGroups.size()==0) {
            return;
        }

        // Found through the host activity rather than this fragment's layout, so the activity must
        // contain a view with this id.
        TextView groupNameTxt = getActivity().findViewById(R.id.vodGroupName);
        groupNameTxt.setText(DATA.vodGroups.get(DATA.currentGroupIndex).getName().toUpperCase());
        // Called on every redraw, including a resume that leaves the group unchanged.
        if(listener!=null) {
            listener.onGroupChanged(DATA.vodGroups.get(DATA.currentGroupIndex));
        }
    }

    public void setListener(OnGroupChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the selected group after each successful move and on each resume.
     */
    public interface OnGroupChangedListener {
        void onGroupChanged(VodGroup group);
    }

}
