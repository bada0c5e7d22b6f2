/*
 * Wires FullVideoActivity to its layout. The constructor finds the texture view, progress bar,
 * hint text and back icon under a root view, stores them in the activity's fields, and sends
 * clicks on the hint text and back icon to onViewClicked. unbind undoes each of these assignments
 * and listeners and may run only once per binding.
 */
package com.dalvoza.itbgp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvoza.itbgp.R;

public class FullVideoActivity_ViewBinding implements Unbinder {
    private FullVideoActivity target;

    private View resultHintTextView;
    private View ivBackView;

    @UiThread
    public FullVideoActivity_ViewBinding(FullVideoActivity target) {
        // Uses the window's decor view as the root, so the activity's content must already be set
        // when this runs.
        this( target, target.getWindow().getDecorView() );
    }

    @UiThread
    public FullVideoActivity_ViewBinding(final FullVideoActivity target,View source){
        this.target = target;
        // A missing id or a view of the wrong type throws, and the quoted text names the field in
        // that error.
        target.textureView = Utils.findRequiredViewAsType( source, R.id.texture_view,
                "field 'textureView'", TextureView.class );
        target.progressBar = Utils.findRequiredViewAsType( source, R.id.progress_bar,
                "field 'progressBar'", ProgressBar.class );

        // The raw view is kept in a field so that unbind can remove its click listener.
        View resultHintTextView = Utils.findRequiredView(source,R.id.result_hint_text,
                "field 'resultHintText' and method 'onViewClicked'");
        target.resultHintText = Utils.castView( resultHintTextView,R.id.result_hint_text,
                "field 'resultHintText'",TextView.class );
        this.resultHintTextView = resultHintTextView;
        // DebouncingOnClickListener drops a click that arrives before the previous one has been
        // reset, so a double tap reaches onViewClicked once.
        resultHintTextView.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked( view );
            }
        } );

        View ivBackView = Utils.findRequiredView(source,R.id.iv_back,
                "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView( ivBackView, R.id.iv_back,
                "field 'ivBack'", ImageView.class );
        this.ivBackView = ivBackView;
        ivBackView.setOnClickListener( new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked( view );
            }
        } );

    }

    @Override
    @CallSuper
    public void unbind() {
        FullVideoActivity target = this.target;
        // A second unbind throws instead of clearing twice.
        if(target == null){
            throw new IllegalStateException( "Bindings already cleared." );
        }
        this.target = null;

        target.textureView = null;
        target.progressBar = null;
        target.resultHintText = null;
        target.ivBack = null;

        // Removing the listeners drops the anonymous classes that capture the activity, so the
        // views stop referencing it.
        resultHintTextView.setOnClickListener( null );
        resultHintTextView = null;
        ivBackView.setOnClickListener( null );
        ivBackView = null;
    }
}
