package com.vellatro.kugotv.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.vellatro.kugotv.R;
import com.vellatro.kugotv.VellatroApplication;
import com.vellatro.kugotv.adapters.RadioListAdapter;
import com.vellatro.kugotv.data.models.Radio;
import com.vellatro.kugotv.data.models.RadioGroup;
import com.vellatro.kugotv.fragments.SwitchRadioGroupFragment;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource;

/**
 * Radio stations of one group at a time. The group switcher at the top picks the group; a row's
 * play button streams the station through an ICY data source, whose stream titles are shown in the
 * playing row.
 */
public class RadioListActivity extends AppBaseActivity
        implements SwitchRadioGroupFragment.OnGroupChangedListener, RadioListAdapter.PlayButtonListener {

    public static final String INTENT_FILTER_ACTION = RadioListActivity.class.getCanonicalName() + ".DISPLAY";

    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private RadioListAdapter adapter;

    private SimpleExoPlayer player;

    private DataSource.Factory radioDataSourceFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_list);

        adapter = new RadioListAdapter(this, this);
        ListView listView = (ListView) findViewById(R.id.radioListView);
        listView.setAdapter(adapter);

        // The fragment tells of the first group in its onResume, after this listener is set.
        SwitchRadioGroupFragment switchGroupFragment = (SwitchRadioGroupFragment) getFragmentManager().findFragmentById(R.id.switchRadioGroupFragment);
        switchGroupFragment.setListener(this);

        VellatroApplication application = (VellatroApplication) getApplication();
        radioDataSourceFactory = application.buildIcyHttpDataSourceFactory(null, new IcyHttpDataSource.IcyMetadataListener() {
            @Override
            public void onIcyMetaData(final IcyHttpDataSource.IcyMetadata icyMetadata) {
                // Metadata is read on the player's loading thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStreamTitle(icyMetadata.getStreamTitle());
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onGroupChanged(RadioGroup radioGroup) {
        adapter.updateDataSet(radioGroup.getRadios());
    }

    /**
     * Called with false for the station that stops and with true for the one that starts; a
     * switch from one station to another brings both calls, in that order.
     */
    @Override
    public void onPlayButtonClicked(Radio radio, boolean playing) {
        if (playing) {
            if (player == null) {
                player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(BANDWIDTH_METER)));
            }
            MediaSource mediaSource = new ExtractorMediaSource.Factory(radioDataSourceFactory).createMediaSource(Uri.parse(radio.getChannelUrl()));
            player.prepare(mediaSource, true, true);
            player.setPlayWhenReady(true);
        } else if (player != null) {
            player.stop();
        }
    }

    private void showStreamTitle(String streamTitle) {
        RadioListAdapter.ViewHolder selected = adapter.getSelected();
        if (selected != null) {
            ((RadioListAdapter.RadioListItem) selected.radio).setStreamTitle(streamTitle);
            adapter.notifyDataSetChanged();
        }
    }
}
