/*
 * Lists the recordings stored on a camera device for a chosen time span and opens playback for the
 * one the user picks. The Intent supplies cameraName, channelNo and devSerialNum. initData builds
 * the loading dialog, two date-time pickers and a default span from the start of today to now.
 * initEvent then searches the device through EZOpenSDK and fills the adapter. The picker callbacks
 * rewrite the two Calendars, search reruns initEvent once checkTimeRange accepts the span, and
 * tapping a row passes that row's start and stop millis to YsPlayBackVideoActivity. initData must
 * run before initEvent and initListener, because they use the dialog, pickers and adapter it
 * creates.
 */
package com.dalvoza.itbgp.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.DateTimePicker;

import com.blankj.utilcode.util.ToastUtils;
import com.dalvoza.common.log.Logger;
import com.dalvoza.itbgp.R;
import com.dalvoza.itbgp.adapter.EZDeviceRecordFileAdapter;
import com.dalvoza.itbgp.base.BaseActivity;
import com.dalvoza.itbgp.util.ChannelUtils;
import com.dalvoza.itbgp.util.DateFormatUtils;
import com.dalvoza.itbgp.util.DatePickerFactory;
import com.dalvoza.itbgp.util.TimeFormatter;
import com.dalvoza.itbgp.utils.recyclerview.RecyclerViewUtils;
import com.dalvoza.itbgp.widget.SimpleDialog;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 视频回放列表界面
 */
public class YsPlayBackListActivity extends BaseActivity {

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.start_time_tv)
    TextView startTimeTv;
    @BindView(R.id.end_time_tv)
    TextView endTimeTv;
    @BindView(R.id.search_tv)
    TextView searchTv;
    @BindView(R.id.segment_rv)
    RecyclerView segmentRv;

    /**
     * Created in initData and shown for the length of each search.
     */
    private Dialog loadingDialog;
    private DateTimePicker startTimePicker;
    private DateTimePicker endTimePicker;
    /**
     * Ends of the search span. The SDK gets both as they stand, and the pickers edit them in
     * place.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    private String cameraName;
    private String devSerialNum;
    /**
     * Kept as text and converted with Integer.valueOf only when a search runs, so it must parse as
     * a decimal integer.
     */
    private String channelNo;
    // 录像片段列表
    private EZDeviceRecordFileAdapter recordFileAdapter;
    /**
     * Replaced by every search result, so item clicks index the same list the adapter shows.
     */
    private List<EZDeviceRecordFile> recordFiles;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ys_playback_list;
    }

    @Override
    public void initView() {
        // With no Intent, all three identifiers stay null.
        if (getIntent() != null) {
            cameraName = getIntent().getStringExtra("cameraName");
            channelNo = getIntent().getStringExtra("channelNo");
            devSerialNum = getIntent().getStringExtra("devSerialNum");
        }
    }

    @Override
    public void initData() {
        titleTv.setText(ChannelUtils.valueOrDefault(cameraName, "--"));

        SimpleDialog.Builder builder = new SimpleDialog.Builder(this);
        builder.setMessage("加载中...");
        builder.setCancelable(false);
        loadingDialog = builder.create();

        startTimePicker = DatePickerFactory.createDateTimePicker(this);
        endTimePicker = DatePickerFactory.createDateTimePicker(this);

        startCalendar = Calendar.getInstance();
        //原始的开始时间设置为当前一天的开始时间
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        // The default end is the current moment, so the first span runs from midnight today to now
        // and passes the three-day check.
        endCalendar = Calendar.getInstance();

        // The space between date and time becomes a line break, so each label shows the date above
        // the time.
        startTimeTv.setText(DateFormatUtils.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm").replace(" ", "\n"));
        endTimeTv.setText(DateFormatUtils.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm").replace(" ", "\n"));

        recordFiles = new ArrayList<>();
        recordFileAdapter = new EZDeviceRecordFileAdapter(recordFiles);
        RecyclerViewUtils.setupRecyclerView(this, segmentRv, recordFileAdapter, null);
    }

    @Override
    public void initEvent() {
        // The dialog stays up until one of the two result handlers dismisses it.
        loadingDialog.show();
        try {
            addDisposable(
                    Single.create((SingleOnSubscribe<List<EZDeviceRecordFile>>) emitter -> {
                                List<EZDeviceRecordFile> foundFiles = EZOpenSDK.getInstance().searchRecordFileFromDevice(devSerialNum, Integer.valueOf(channelNo), startCalendar, endCalendar);
                                if (foundFiles != null) {
                                    emitter.onSuccess(foundFiles);
                                } else {
                                    // 返回空记录
                                    emitter.onSuccess(new ArrayList<>());
                                }

                            }
                    ).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(fileList -> {
                                // recordFiles is pointed at the new result so the item click
                                // listener reads the same list that was handed to the adapter.
                                recordFiles = fileList;
                                loadingDialog.dismiss();
                                recordFileAdapter.setFileList(fileList);
                            }, throwable -> {
                                // On failure the previous span's files are cleared, so none is taken
                                // for the new span, and the user is told.
                                loadingDialog.dismiss();
                                Logger.d("回放异常" + throwable.getMessage());
                                recordFiles = new ArrayList<>();
                                recordFileAdapter.setFileList(recordFiles);
                                ToastUtils.showShort("回放异常");
                            }));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @OnClick({R.id.iv_back, R.id.search_tv, R.id.start_time_tv, R.id.end_time_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.start_time_tv:
                if (startTimePicker != null) {
                    //显示时间选择对话框
                    startTimePicker.show();
                }
                break;
            case R.id.end_time_tv:
                if (endTimePicker != null) {
                    //显示时间选择对话框
                    endTimePicker.show();
                }
                break;
            case R.id.search_tv:
                // A rejected span leaves the current results untouched; checkTimeRange has already
                // shown the reason in a toast.
                if (checkTimeRange()) {
                 initEvent();
                }

                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void initListener() {
        // Calendar months count from zero, so the picker month is reduced by one: 3 becomes 2,
        // which is Calendar.MARCH. This five-field set leaves seconds and milliseconds unchanged,
        // so endCalendar keeps the values it had when it was created.
        endTimePicker.setOnDateTimePickListener((DateTimePicker.OnYearMonthDayTimePickListener) (year, month, day, hour, minute) -> {
            endCalendar.set(
                    ChannelUtils.toInt(year),
                    ChannelUtils.toInt(month) - 1,
                    ChannelUtils.toInt(day),
                    ChannelUtils.toInt(hour),
                    ChannelUtils.toInt(minute)
            );
            endTimeTv.setText(TimeFormatter.format(endCalendar).replace(" ", "\n"));
        });

        // Same conversion as the end picker; seconds and milliseconds stay at the zero set in
        // initData.
        startTimePicker.setOnDateTimePickListener((DateTimePicker.OnYearMonthDayTimePickListener) (year, month, day, hour, minute) -> {
            startCalendar.set(
                    ChannelUtils.toInt(year),
                    ChannelUtils.toInt(month) - 1,
                    ChannelUtils.toInt(day),
                    ChannelUtils.toInt(hour),
                    ChannelUtils.toInt(minute)
            );
            startTimeTv.setText(TimeFormatter.format(startCalendar).replace(" ", "\n"));
        });

        recordFileAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Ignores a position beyond the current list, for example a tap that refers to a
            // longer list replaced by a shorter result.
            if (recordFiles == null || recordFiles.size() <= position) {
                return;
            }
            EZDeviceRecordFile recordFile = recordFiles.get(position);

            if (recordFile == null) {
                ToastUtils.showShort("视频信息有误");
                return;
            }

            // A zero start or stop time counts as bad data: a toast shows the error text and
            // nothing opens.
            long beginTime = recordFile.getStartTime().getTimeInMillis();
            if (beginTime == 0) {
                ToastUtils.showShort("视频信息有误");
                return;
            }
            long endTime = recordFile.getStopTime().getTimeInMillis();
            if (endTime == 0) {
                ToastUtils.showShort("视频信息有误");
                return;
            }

            // The keys repeat the three extras this screen reads from its own Intent, plus
            // beginTime and endTime in epoch milliseconds.
            Bundle bundle = new Bundle();
            bundle.putString("cameraName", cameraName);
            bundle.putString("channelNo", channelNo);
            bundle.putString("devSerialNum", devSerialNum);
            bundle.putLong("beginTime", beginTime);
            bundle.putLong("endTime", endTime);
            openActivity(YsPlayBackVideoActivity.class, bundle);
        });
    }

    /**
     * Accepts a span only when neither end is after now, the start is strictly before the end, and
     * fewer than three whole days separate them. An exception also gives false.
     */
    private boolean checkTimeRange() {
        if (startCalendar == null || endCalendar == null) {
            return false;
        }
        try {
            long startTime = startCalendar.getTime().getTime();
            long endTime = endCalendar.getTime().getTime();

            long now = Calendar.getInstance().getTimeInMillis();

            if (startTime > now || endTime > now) {
                ToastUtils.showShort("查询时间不能晚于当前时间");
                return false;
            }

            if (startTime < endTime) {
                // Dividing by 86,400,000 ms truncates to whole days. A span of 71 h 59 min gives 2
                // and passes, while exactly 72 h gives 3 and is refused.
                if (((endTime - startTime) / (1000 * 60 * 60 * 24)) < 3) {
                    return true;
                } else {
                    ToastUtils.showShort("查询时间范围不能超过3天");
                    return false;
                }
            } else {
                ToastUtils.showShort("开始时间需小于结束时间");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
