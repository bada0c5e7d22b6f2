/*
 * Base for the app's screens: onCreate runs a fixed setup sequence that subclasses fill in, and
 * onDestroy releases view bindings and Rx subscriptions. The order is preInit, then the layout and
 * ButterKnife binding when getLayoutId is non-zero, then initView, initData, initListener and
 * initEvent. Disposables passed to addDisposable go into one container that is created on first
 * use and disposed when the screen is destroyed.
 */
package com.dalvoza.itbgp.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends AppCompatActivity {
    private Unbinder unbinder;
    private CompositeDisposable compositeDisposable;
    /**
     * These fields are static, so their values are shared by every screen in the process and
     * outlive any single activity.
     */
    public static String appToken;
    public static String appKey;
    public static String appSecret;


    public BaseActivity() {
    }

    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initEvent();

    public abstract void initView();

    public void initListener() {
    }

    public void preInit() {
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        // Does nothing once the screen is finishing, so a late callback cannot start a new screen
        // from one that is closing.
        if (!this.isFinishing()) {
            Intent intent = new Intent(this, cls);
            if (null != bundle) {
                intent.putExtras(bundle);
            }

            this.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.preInit();
        if (this.getLayoutId() != 0) {
            this.setContentView(this.getLayoutId());
            this.unbinder = ButterKnife.bind(this);
        }

        this.initView();
        this.initData();
        this.initListener();
        this.initEvent();
    }

    @Override
    protected void onDestroy() {
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }

        super.onDestroy();
        this.clearDisposables();
    }

    public void clearDisposables() {
        if (null != this.compositeDisposable) {
            this.compositeDisposable.dispose();
        }

    }

    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    public void addDisposable(Disposable disposable) {
        if (this.compositeDisposable == null) {
            this.compositeDisposable = new CompositeDisposable();
        }
        this.compositeDisposable.add(disposable);
    }
}
