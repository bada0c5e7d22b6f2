/*
 * Lists recorded video segments for one camera and opens playback of a chosen segment. The camera
 * comes from the launching intent, and initData builds the two date-time pickers and the segment
 * adapter. It also sets a default query range from midnight today to now. initEvent sends the
 * first segment query and a snapshot request. The pickers edit startCalendar and endCalendar in
 * place, and a search click checks that range before querying again. Each successful query refills
 * segmentList and playBackBean, which the item click handler reads to pass the stream url and the
 * segment's times to PlayBackVideoActivity.
 */
package com.dalvoza.itbgp.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.DateTimePicker;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.adapter.SegmentAdapter;
import com.dalvoza.itbgp.base.BaseActivity;
import com.dalvoza.itbgp.bean.CameraInfoBean;
import com.dalvoza.itbgp.bean.PlayBackBean;
import com.dalvoza.itbgp.bean.SegmentBean;
import com.dalvoza.itbgp.util.ChannelUtils;
import com.dalvoza.itbgp.util.DateFormatUtils;
import com.dalvoza.itbgp.util.DatePickerFactory;
import com.dalvoza.itbgp.util.GsonProvider;
import com.dalvoza.itbgp.util.TimeFormatter;
import com.dalvoza.itbgp.utils.recyclerview.RecyclerViewUtils;
import com.dalvoza.itbgp.widget.SimpleDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.ProgressDialogCallBack;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.IProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class PlayBackListActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView titleTv;//标题
    @BindView(R.id.tv_startTime)
    TextView startTimeTv;
    @BindView(R.id.tv_endTime)
    TextView endTimeTv;
    @BindView(R.id.tv_search)
    TextView searchTv;
    @BindView(R.id.rv_segment)
    RecyclerView segmentRv;
    /**
     * Created in initData; its getDialog builds a new non-cancelable dialog each time it is
     * called.
     */
    private IProgressDialog progressDialog;
    private DateTimePicker startTimePicker;
    private DateTimePicker endTimePicker;
    /**
     * Null when the activity was started without a "cameraInfo" extra; then no request is sent and
     * the title is left unchanged.
     */
    private CameraInfoBean cameraInfo;
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Last decoded playback response; its single url is used for every segment, while each segment
     * supplies its own begin and end time.
     */
    private PlayBackBean playBackBean;
    private SegmentAdapter segmentAdapter;
    /**
     * Same list instance the adapter was built with; it is cleared and refilled in place, never
     * replaced.
     */
    private List<SegmentBean> segmentList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_play_back_list;
    }

    @Override
    public void initView() {
        if (null != getIntent()) {
            cameraInfo = (CameraInfoBean) getIntent().getSerializableExtra("cameraInfo");
        }
    }

    @Override
    public void initData() {
        if (null != cameraInfo) {
            titleTv.setText(ChannelUtils.valueOrDefault(cameraInfo.getCameraName(), "--"));
        }
        //弹框提示
        progressDialog = new IProgressDialog() {
            @Override
            public Dialog getDialog() {
                SimpleDialog.Builder builder = new SimpleDialog.Builder(PlayBackListActivity.this);
                builder.setMessage("加载中...");
                builder.setCancelable(false);
                return builder.create();
            }
        };
        startTimePicker = DatePickerFactory.createDateTimePicker(this);
        endTimePicker = DatePickerFactory.createDateTimePicker(this);
        // Default range starts at 00:00:00.000 today and ends at the current moment, e.g. opened
        // at 14:30 it covers 00:00 to 14:30 of the same day.
        startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        endCalendar = Calendar.getInstance();
        // The single space in the formatted text becomes a line break, so date and time show on
        // two lines.
        startTimeTv.setText(DateFormatUtils.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm").replace(" ", "\n"));
        endTimeTv.setText(DateFormatUtils.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm").replace(" ", "\n"));
        segmentList = new ArrayList<>();
        segmentAdapter = new SegmentAdapter(segmentList);
        RecyclerViewUtils.setupRecyclerView(this, segmentRv, segmentAdapter, null);
    }

    @Override
    public void initEvent() {
        // Both requests use the calendars and adapter created in initData, so initData must have
        // run before this; the snapshot request does not depend on the segment query.
        if (null != cameraInfo) {
            loadPlaybackUrl(cameraInfo.getCameraIndexCode());
            loadCaptureUrl(cameraInfo.getCameraIndexCode());
        }
    }


    //获取截图
    private void loadCaptureUrl(String cameraIndexCode) {
        // The response is expected as JSON with status "1" and a url; any other shape is ignored.
        // Parse errors only print a stack trace, so the adapter simply gets no image url.
        addDisposable(EasyHttp.get("/itbgp/videoDev/getCameraInfoCaptureUrl")
                .params("cameraIndexCode", cameraIndexCode)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.error(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            if ("1".equals(json.optString("status"))) {
                                String url = json.optString("url");
                                if (null != segmentAdapter && !TextUtils.isEmpty(url)) {
                                    segmentAdapter.setImageUrl(url);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.debug(e.getMessage());
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                }));
    }

    protected void loadPlaybackUrl(String cameraIndexCode) {
        // beginTime and endTime are formatted from the current calendars, so each query uses
        // whatever range the pickers last set.
        addDisposable(EasyHttp.get("/itbgp/videoDev/getCameraInfoPlaybackUrl")
                .params("cameraIndexCode", cameraIndexCode)
                .params("protocol", "rtsp")
                .params("expand", "streamform%3Dps")
                .params("beginTime", TimeFormatter.formatForRequest(startCalendar))
                .params("endTime", TimeFormatter.formatForRequest(endCalendar))
                .execute(new ProgressDialogCallBack<String>(progressDialog, true, true) {
                    @Override
                    public void onSuccess(String response) {
                        // Clearing first means any failure below, whether wrong status, non-zero
                        // code or bad JSON, still ends with an empty list and the empty view
                        // rather than stale segments.
                        segmentList.clear();
                        try {
                            // The payload is nested: outer JSON with status "1" whose data field
                            // is itself a JSON string holding a code ("0" means success) and a
                            // further data string that Gson decodes into PlayBackBean.
                            JSONObject json = new JSONObject(response);
                            if ("1".equals(json.optString("status"))) {
                                String data = json.optString("data");
                                JSONObject dataJson = new JSONObject(data);
                                // getString throws if code is absent; that falls into the catch
                                // below and leaves the list empty.
                                if ("0".equals(dataJson.getString("code"))) {
                                    String playbackData = dataJson.optString("data");
                                    playBackBean = GsonProvider.getGson().fromJson(playbackData, PlayBackBean.class);
                                    segmentList.clear();
                                    if (null != playBackBean && null != playBackBean.getList()) {
                                        segmentList.addAll(playBackBean.getList());
                                    }
                                    segmentAdapter.setSegments(segmentList);
                                } else {
                                    ToastUtils.showShort("暂无数据");
                                }
                            } else {
                                ToastUtils.showShort("获取数据失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs on every successful response, so the adapter always matches
                        // segmentList and shows item_empty_view when nothing was added.
                        segmentAdapter.setSegments(segmentList);
                        segmentAdapter.setEmptyView(R.layout.item_empty_view,segmentRv);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        Logger.debug(e.getMessage());
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                }));
    }

    @Override
    public void initListener() {
        // Picker values arrive as strings. The month is lowered by one because Calendar months
        // start at zero, e.g. "03" becomes 2, which is March. Seconds and milliseconds are not
        // set, so endCalendar keeps the ones from when it was created.
        endTimePicker.setOnDateTimePickListener((DateTimePicker.OnYearMonthDayTimePickListener) (year, month, day, hour, minute) -> {
            endCalendar.set(ChannelUtils.toInt(year), ChannelUtils.toInt(month) - 1, ChannelUtils.toInt(day), ChannelUtils.toInt(hour), ChannelUtils.toInt(minute));
            endTimeTv.setText(TimeFormatter.format(endCalendar).replace(" ", "\n"));
        });
        startTimePicker.setOnDateTimePickListener((DateTimePicker.OnYearMonthDayTimePickListener) (year, month, day, hour, minute) -> {
            // startCalendar's seconds and milliseconds stay zero from initData.
            startCalendar.set(ChannelUtils.toInt(year), ChannelUtils.toInt(month) - 1, ChannelUtils.toInt(day), ChannelUtils.toInt(hour), ChannelUtils.toInt(minute));
            startTimeTv.setText(TimeFormatter.format(startCalendar).replace(" ", "\n"));
        });
        // The position is checked against the current list because a newer query can clear it. The
        // url and both segment times must be non-empty before navigating.
        segmentAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (null != playBackBean && null != segmentList && segmentList.size() > position) {
                String url = playBackBean.getUrl();
                SegmentBean segment = segmentList.get(position);
                Logger.debug(segment.getBeginTime() + " -- " + segment.getEndTime());
                if (TextUtils.isEmpty(url)) {
                    ToastUtils.showShort("视频地址为空");
                    return;
                }
                if (TextUtils.isEmpty(segment.getBeginTime())) {
                    ToastUtils.showShort("视频信息有误");
                    return;
                }
                if (TextUtils.isEmpty(segment.getEndTime())) {
                    ToastUtils.showShort("视频信息有误");
                    return;
                }
                // cameraInfo is optional in the bundle, while videoUrl, beginTime and endTime are
                // always put.
                Bundle bundle = new Bundle();
                if (null != cameraInfo) {
                    bundle.putSerializable("cameraInfo", cameraInfo);
                }
                bundle.putString("videoUrl", url);
                bundle.putString("beginTime", segment.getBeginTime());
                bundle.putString("endTime", segment.getEndTime());
                openActivity(PlayBackVideoActivity.class, bundle);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @OnClick({R.id.iv_back, R.id.tv_startTime, R.id.tv_endTime, R.id.tv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_startTime:
                if (null != startTimePicker) {
                    startTimePicker.show();
                }
                break;
            case R.id.tv_endTime:
                if (null != endTimePicker) {
                    endTimePicker.show();
                }
                break;
            // Picking times only edits the calendars; a new query is sent only from here, after
            // the range passes validation.
            case R.id.tv_search:
                if (isValidQueryRange()) {
                    if (null != cameraInfo) {
                        loadPlaybackUrl(cameraInfo.getCameraIndexCode());
                    }
                }
                break;
        }
    }

    /**
     * 验证查询时间范围是否有效
     */
    private boolean isValidQueryRange() {
        // Returns false, after passing a message to ToastUtils.showShort, for a future start or end, a start not
        // before the end, or a span of three whole days or more. Null calendars or an exception
        // also give false.
        if (null != startCalendar && null != endCalendar) {
            try {
                long startTime = startCalendar.getTime().getTime();
                long endTime = endCalendar.getTime().getTime();

                long current = Calendar.getInstance().getTimeInMillis();//当前系统时间
                if (startTime > current || endTime > current) {//判断是否有超过当前系统时间
                    ToastUtils.showShort("查询时间不能晚于当前时间");
                    return false;
                }
                //开始时间需小于结束时间
                if (startTime >= endTime) {
                    ToastUtils.showShort("开始时间需小于结束时间");
                    return false;
                }
                //判断时间范围是否大于3天
                long days = (endTime - startTime) / (1000 * 60 * 60 * 24);
                if (days >= 3) {
                    ToastUtils.showShort("查询时间范围不能超过3天");
                    return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
