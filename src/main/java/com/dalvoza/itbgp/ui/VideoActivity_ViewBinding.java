/*
 * Connects VideoActivity to its layout views. The constructor looks up views under a root, by
 * default the window's decor view, fills seventeen fields of the activity, and attaches a
 * debouncing click listener to nine views that all call the same onViewClicked(View). Four of
 * those clickable views are also stored in activity fields; the other five are reached only
 * through their listener. unbind clears every field and listener the constructor set and throws if
 * called again.
 */
package com.dalvoza.itbgp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvoza.itbgp.R;

public class VideoActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; unbind's null check relies on this to reject a second call.
     */
    private VideoActivity target;

    /**
     * The nine clicked views are held here, apart from the activity's fields, because five of them
     * have no field and unbind still has to detach their listeners.
     */
    private View switchTvView;
    private View resultHintTextView;
    private View ivLiveVoiceView;
    private View ivLiveRecordView;
    private View ivBackView;
    private View ivFullScreenView;
    private View ivLiveDirectionView;
    private View ivLiveCaptureView;
    private View ivPlayBackView;

    @UiThread
    public VideoActivity_ViewBinding(VideoActivity target) {
        // Lookups start from the decor view, so the content view must already be set.
        this( target, target.getWindow().getDecorView() );
    }

    @UiThread
    public VideoActivity_ViewBinding(final VideoActivity target, View source) {
        this.target = target;

        // mTitleBar is bound as a plain View with no cast, so any view type with this id is
        // accepted; recordLl below is bound the same way.
        target.mTitleBar = Utils.findRequiredView( source,R.id.titleBar,"field 'mTitleBar'" );
        target.contentView = Utils.findRequiredViewAsType( source,R.id.rl_content,"field 'contentView'",RelativeLayout.class );
        target.textureView = Utils.findRequiredViewAsType( source, R.id.texture_view, "field 'textureView'", TextureView.class );

        // Looked up untyped and then cast, so a single lookup serves both the field and the
        // listener; castView throws if the view is not a TextView.
        View switchTvView = Utils.findRequiredView( source,R.id.tv_switch,
                "field 'switchTv' and method 'onViewClicked'" );
        target.switchTv = Utils.castView( switchTvView,R.id.tv_switch,
                "field 'switchTv'",TextView.class);
        this.switchTvView = switchTvView;
        switchTvView.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked( view );
            }
        } );

        target.progressBar = Utils.findRequiredViewAsType( source, R.id.progress_bar,
                "field 'progressBar'",ProgressBar.class );
        // The view with id result_hint_text is stored in playHintText, whose name differs from the
        // id; the error texts name playHintText.
        View resultHintTextView = Utils.findRequiredView( source,R.id.result_hint_text,
                "field 'playHintText' and method 'onViewClicked'" );
        target.playHintText = Utils.castView( resultHintTextView,R.id.result_hint_text,
                "field 'playHintText'",TextView.class );
        this.resultHintTextView = resultHintTextView;
        // Any click first passes the debouncing listener, which drops a click arriving before the
        // previous one is reset, so a double tap reaches onViewClicked once.
        resultHintTextView.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked( view );
            }
        } );

        target.tvCameraTime = Utils.findRequiredViewAsType( source,R.id.tv_camera_time,
                "field 'tvCameraTime'",TextView.class );
        target.tvCameraName = Utils.findRequiredViewAsType( source,R.id.tv_camera_name,
                "field 'tvCameraName'",TextView.class );

        // The voice icon follows the same lookup, cast and listen steps; the hint text next to it
        // is bound without a listener.
        View ivLiveVoiceView = Utils.findRequiredView( source,R.id.iv_live_voice,
                "field 'ivVoice' and method 'onViewClicked'" );
        target.ivVoice = Utils.castView( ivLiveVoiceView,R.id.iv_live_voice,
                "field 'ivVoice'",ImageView.class );
        this.ivLiveVoiceView = ivLiveVoiceView;
        ivLiveVoiceView.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked( view );
            }
        } );
        target.tvVoice = Utils.findRequiredViewAsType( source,R.id.tv_voice_hint,
                "field 'tvVoice'",TextView.class );

        // The local name ivRecordView and the field ivLiveRecordView both refer to the record
        // icon.
        View ivRecordView = Utils.findRequiredView( source,R.id.iv_live_record,
                "field 'ivRecord' and method 'onViewClicked'" );
        target.ivRecord = Utils.castView( ivRecordView,R.id.iv_live_record,
                "field 'ivRecord'",ImageView.class );
        this.ivLiveRecordView = ivRecordView;
        ivRecordView.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked( view );
            }
        } );

        // The record hint, label, container, timer and recording indicator get fields only, with
        // no listener.
        target.ivRecordHint = Utils.findRequiredViewAsType( source,R.id.iv_record_hint,
                "field 'ivRecordHint'",ImageView.class );
        target.tvRecord = Utils.findRequiredViewAsType( source,R.id.tv_record_hint,
                "field 'tvRecord'",TextView.class );
        target.recordLl = Utils.findRequiredView( source,R.id.ll_record,"field 'recordLl'" );
        target.tvRecordTime = Utils.findRequiredViewAsType( source,R.id.tv_record_time,
                "field 'tvRecordTime'",TextView.class );
        target.ivRecording = Utils.findRequiredViewAsType( source,R.id.iv_recording,
                "field 'ivRecording'",ImageView.class );
        target.frameLayout = Utils.findRequiredViewAsType( source,R.id.frame_layout,
                "field 'frameLayout'",FrameLayout.class );

        // From here on the views only get a listener and have no activity field, so a missing id
        // fails with a message that names only the method.
        View ivBackView = Utils.findRequiredView( source,R.id.iv_back,"method 'onViewClicked'" );
        this.ivBackView = ivBackView;
        ivBackView.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked( view );
            }
        } );

        View ivFullScreenView = Utils.findRequiredView( source, R.id.iv_full_screen, "method 'onViewClicked'" );
        this.ivFullScreenView = ivFullScreenView;
        ivFullScreenView.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked( view );
            }
        } );

        View ivLiveDirectionView = Utils.findRequiredView( source,R.id.iv_live_direction,"method 'onViewClicked'" );
        this.ivLiveDirectionView = ivLiveDirectionView;
        ivLiveDirectionView.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked( view );
            }
        } );

        View ivLiveCaptureView = Utils.findRequiredView( source,R.id.iv_live_capture,"method 'onViewClicked'" );
        this.ivLiveCaptureView = ivLiveCaptureView;
        ivLiveCaptureView.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked( view );
            }
        } );

        // If an earlier lookup threw, the constructor never reaches the later views and no binding
        // object is returned.
        View ivPlayBackView = Utils.findRequiredView( source,R.id.iv_play_back,"method 'onViewClicked'" );
        this.ivPlayBackView = ivPlayBackView;
        ivPlayBackView.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked( view );
            }
        } );

    }

    @Override
    @CallSuper
    public void unbind() {
        VideoActivity target = this.target;
        // A second call throws, so each binding must be unbound exactly once.
        if(target == null){
            throw new IllegalStateException( "Bindings already cleared." );
        }
        // target is nulled before the views are cleared, so a repeated call fails at the check
        // above.
        this.target = null;

        // All seventeen fields set in the constructor are nulled, so the activity no longer
        // references these views.
        target.mTitleBar = null;
        target.contentView = null;
        target.textureView = null;
        target.switchTv = null;
        target.progressBar = null;
        target.playHintText = null;
        target.tvCameraTime = null;
        target.tvCameraName = null;
        target.ivVoice = null;
        target.tvVoice = null;
        target.ivRecord = null;
        target.ivRecordHint = null;
        target.tvRecord = null;
        target.recordLl = null;
        target.tvRecordTime = null;
        target.ivRecording = null;
        target.frameLayout = null;

        // Listeners are removed before the references are dropped, so the views no longer hold the
        // anonymous listeners that capture the activity.
        switchTvView.setOnClickListener( null );
        switchTvView = null;
        resultHintTextView.setOnClickListener( null );
        resultHintTextView = null;
        ivLiveVoiceView.setOnClickListener( null );
        ivLiveVoiceView = null;
        ivLiveRecordView.setOnClickListener( null );
        ivLiveRecordView = null;
        ivBackView.setOnClickListener( null );
        ivBackView = null;
        ivFullScreenView.setOnClickListener( null );
        ivFullScreenView = null;
        ivLiveDirectionView.setOnClickListener( null );
        ivLiveDirectionView = null;
        ivLiveCaptureView.setOnClickListener( null );
        ivLiveCaptureView = null;
        ivPlayBackView.setOnClickListener( null );
        ivPlayBackView = null;
    }
}
