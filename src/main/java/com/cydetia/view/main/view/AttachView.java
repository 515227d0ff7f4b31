/*
 * Implements the toolbar under a message editor that gathers everything sent with the text:
 * pictures from camera or gallery (fileType 1), recordings from RecordActivity (fileType 2),
 * press-to-talk voice clips (fileType 3), @ mentions, topics, a location and a public flag. The
 * host must call setEditText, setActivity, setLocationView and setEditType before buildView, then
 * forward its onActivityResult and onResume to this view. Picked files land in attachList, which
 * every thumbnail's close listener also edits, and mAtPersonMap is pruned by a text watcher
 * whenever a mentioned name leaves the text. Voice recording runs as a small state machine driven
 * by touch events, a one-second Timer and a 100 ms amplitude poll.
 */
package com.cydetia.view.main.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.mobile.android.tools.sdcard.SDCardUtil;
import com.cydetia.mobile.esn.model.community.MCommunityComplate;
import com.cydetia.mobile.esn.model.feed.MLocation;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.feed.adapter.GridAdapter;
import com.cydetia.view.feed.ui.AtOptionActivity;
import com.cydetia.view.feed.ui.MapLocationActivity;
import com.cydetia.view.feed.ui.MapSelectActivity;
import com.cydetia.view.feed.ui.RecordActivity;
import com.cydetia.view.feed.ui.TopicOptionActivity;
import com.cydetia.view.feed.util.Expression;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.CydetiaBaseActivity;
import com.cydetia.view.main.util.ConfigManager;
import com.cydetia.view.other.component.imagepicker.ImagePickerUtils;
import com.cydetia.view.other.component.multimage.ui.ImageBrowseActivity;
import com.cydetia.view.other.listener.StartActivityForResultDelegate;
import com.cydetia.view.other.model.FileBean;
import com.cydetia.view.other.util.Constants;
import com.cydetia.view.other.util.DJToastUtil;
import com.cydetia.view.other.util.ImageUtil;
import com.cydetia.view.other.util.PhoneUtil;
import com.cydetia.view.other.util.ScreenUtil;
import com.cydetia.view.other.util.SoundMeter;
import com.cydetia.view.other.util.SpannableUtil;
import com.cydetia.view.other.view.base.MRelativeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：附件
 */
public class AttachView extends MRelativeLayout implements View.OnClickListener, ImagePickerUtils.OnCapturePrepare, StartActivityForResultDelegate {
    //附件编辑类型
    public static final int MESSAGE_TYPE_FEED = 0;//feed
    public static final int MESSAGE_TYPE_COMMENT = 1;//评论
    public static final int MESSAGE_TYPE_TRANSIT = 2;//转发
    public static final int MESSAGE_TYPE_RECOMMEND = 3;//推荐
    public static final int MESSAGE_TYPE_NOTE = 4;//公告
    /**
     * Period in milliseconds between amplitude reads by mPollTask while a voice clip is recording.
     */
    private static final int POLL_INTERVAL = 100;

    /**
     * Records the press-to-talk clip into the file named in start and reports the amplitude that
     * drives the volume icon; stop halts it.
     */
    private SoundMeter mSensor;
    private RelativeLayout button_attachment;
    private RelativeLayout button_face;
    private RelativeLayout button_at;
    private RelativeLayout button_set;
    /**
     * 添加话题
     */
    private RelativeLayout button_topic;
    private RelativeLayout button_nav;
    private LinearLayout new_tab_arrow_ll;
    private ImageView new_tab_arrow;
    private RelativeLayout attach_rl;
    private RelativeLayout set_rl;
    private FrameLayout facePanelView;
    private LinearLayout new_capture_ll; //拍照
    private LinearLayout new_pic_ll; //相册
    private LinearLayout new_record_ll; //录音
    private LinearLayout new_voice_ll; //录音
    private HorizontalScrollView new_hsv;
    private LinearLayout new_attach_container;
    private ImageView ispublishCK;
    private ImageView attach_new;
    private InputMethodManager inputManager;
    private EditText editText;
    /**
     * Set true by any text change, attachment, mention or location result; the host reads and
     * clears it through isAttachEdit and setAttachEdit.
     */
    private boolean isAttachEdit = false;
    private CydetiaBaseActivity mActivity;
    /**
     * Last touch event given to processPressTalk, kept so onResume can replay it as ACTION_UP.
     */
    MotionEvent event = null;

    /**
     * True while the @ result handler inserts its mention spans one by one, so afterTextChanged
     * does not prune mAtPersonMap between insertions.
     */
    private boolean isLoop = false;

    private ImagePickerUtils imagePickerUtils;

    /**
     * 是否公开
     */
    public boolean isPublic = true;
    /**
     * Set by the voice button's touch listener before each call to processPressTalk and cleared by
     * the ACTION_UP that ends a recording; processPressTalk ignores events while it is false.
     */
    private boolean btn_vocie = false;

    /**
     * 附件
     */
    private List<FileBean> attachList = new ArrayList<FileBean>();

    /**
     * One of the MESSAGE_TYPE_ constants; buildView and the tab clicks read it, so it has to be
     * set before buildView.
     */
    private int editType = MESSAGE_TYPE_FEED;

    /**
     * Mentioned persons keyed by pID, so adding a person whose key is already present replaces the
     * earlier entry.
     */
    private HashMap<String, MContactPerson> mAtPersonMap = new HashMap<String, MContactPerson>();

    /**
     * While set, a press on the voice button only shows a hint instead of recording; showVoice and
     * toViewVoiceResult set it, closing a type 3 thumbnail or resetView clears it.
     */
    private boolean isHaveSound = false; //是否有声音
    /**
     * While set, openRecord refuses to start RecordActivity; showRecord sets it, closing a type 2
     * thumbnail or resetView clears it.
     */
    private boolean isHaveRecord = false;  //是否有录像
    /**
     * True during the 500 ms the one-voice-only hint is on screen; capture and gallery clicks are
     * ignored while it holds.
     */
    public boolean iskeydown;
    private Handler mHandler = new Handler();
    /**
     * Press-to-talk state: 1 when idle, 2 while recording. ACTION_DOWN starts a clip only from 1
     * and ACTION_UP finishes one only from 2, so a stray UP or a second DOWN does nothing.
     */
    private int flag = 1;

    private PopupWindow rcChat_popup;
    private ImageView volume;
    private LinearLayout voice_rcd_hint_tooshort, voice_volume;
    private TextView volume_length, volume_exp, voice_rcd_hint_tooshort_exp;
    boolean isDel = false;
    /**
     * True while the finger is inside the cancel area and before any recording has started;
     * updateDisplay leaves the cancel icon alone while it holds.
     */
    boolean isCancel = true;

    /**
     * Wall-clock milliseconds at press and at release; their difference in whole seconds becomes
     * the clip length stored on the attachment.
     */
    private long startVoiceT, endVoiceT;
    private String voiceName;
    /**
     * Clock shown in the popup, advanced by the timer task and set back to zero by stop.
     */
    private int second = 0, minute = 0;
    private Timer mTimer;
    private DisplayMetrics displayMetrics;
    /**
     * Vertical offset of -75 dp, converted to pixels, used each time the hint popup is centred on
     * the window.
     */
    private int popupWindowLocation;
    /**
     * Seconds recorded so far, counted by the timer task; the popup handler ends the recording
     * when it reaches 120, that is two minutes.
     */
    private int timeLen = 0;
    /**
     * Defaults to 1 so uploads are allowed; onFinishInflate replaces it from the stored config
     * when one exists, and checkSpace blocks new attachments only when it equals 0.
     */
    private Integer hasSpace = 1;// 是否有空间权限，0没有
    /**
     * Set by the host; while true, a picker, recording or location request that comes back without
     * data finishes the host activity. The first result that carries data clears it.
     */
    private boolean noDataNeedClose = false;
    public AttachView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Binds the inflated child views before anything else runs; buildView, setListener and
        // every click handler dereference these fields.
        button_attachment = (RelativeLayout) findViewById(R.id.button_attachment);
        attach_new = (ImageView) findViewById(R.id.attach_new);
        button_face = (RelativeLayout) findViewById(R.id.button_face);
        button_at = (RelativeLayout) findViewById(R.id.button_at);
        button_set = (RelativeLayout) findViewById(R.id.button_set);
        button_topic = (RelativeLayout) findViewById(R.id.button_topic);
        button_nav = (RelativeLayout) findViewById(R.id.button_nav);
        new_tab_arrow_ll = (LinearLayout) findViewById(R.id.new_tab_arrow_ll);
        new_tab_arrow = (ImageView) findViewById(R.id.new_tab_arrow);
        attach_rl = (RelativeLayout) findViewById(R.id.attach_rl);
        set_rl = (RelativeLayout) findViewById(R.id.set_rl);
        ispublishCK = (ImageView) findViewById(R.id.ispublishCK);
        facePanelView = (FrameLayout) findViewById(R.id.facePanelView);
        new_capture_ll = (LinearLayout) findViewById(R.id.new_capture_ll); // 拍照
        new_pic_ll = (LinearLayout) findViewById(R.id.new_pic_ll); // 相册
        new_record_ll = (LinearLayout) findViewById(R.id.new_record_ll); // 视频
        new_voice_ll = (LinearLayout) findViewById(R.id.new_voice_ll); // 录音
        new_hsv = (HorizontalScrollView) findViewById(R.id.new_hsv);
        new_attach_container = (LinearLayout) findViewById(R.id.new_attach_container);

        mSensor = new SoundMeter();
        inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        displayMetrics = mContext.getResources().getDisplayMetrics();
        // The popup is later shown at Gravity.CENTER moved up by this many pixels.
        popupWindowLocation = PhoneUtil.dip2px(mContext, -75);

        // A missing config or config body keeps the default hasSpace of 1.
        MCommunityComplate config = ConfigManager.readConfig(mContext);
        if (config != null && config.getConfig() != null) {
            hasSpace = config.getConfig().getHasSpace();
        }

        super.onFinishInflate();
    }

    /**
     * 设置编辑文本
     *
     * @param editText
     * @return
     */
    public AttachView setEditText(EditText editText) {
        // The editor must be set before buildView, which attaches touch and text listeners to it;
        // every face, topic and mention insertion goes into it at the cursor.
        this.editText = editText;
        return this;
    }

    /**
     * 设置编辑类型
     *
     * @param editType
     * @return
     */
    public AttachView setEditType(int editType) {
        // Read by buildView to choose which buttons are shown, so it takes effect only if called
        // before buildView.
        this.editType = editType;
        return this;
    }

    public AttachView setActivity(CydetiaBaseActivity mActivity) {
        // The activity launches every request, owns the decor view the popup is shown on and is
        // handed to ImagePickerUtils in buildView, so it has to be set first.
        this.mActivity = mActivity;
        return this;
    }

    /**
     * 添加附件
     *
     * @param fileList
     */
    public void addAttachList(List<FileBean> fileList) {
        // Adds every bean to attachList first and then draws each; beans showAttach cannot draw
        // (null path, missing file, or a fileType other than 1, 2 or 3) are removed again, and a
        // single toast reports them however many there were.
        if (attachList == null)
            attachList = new ArrayList<FileBean>();
        attachList.addAll(fileList);

        List<FileBean> removeAtt = new ArrayList<FileBean>();
        for (FileBean fileBean : fileList) {
            if (!showAttach(fileBean)) {
                removeAtt.add(fileBean);
            }
        }
        if (!removeAtt.isEmpty()) {
            attachList.removeAll(removeAtt);
            DJToastUtil.showErrorToast(mContext, getResources().getString(R.string.attach_file_deleted));
        }
    }

    /**
     * 添加附件
     *
     * @param fileBean
     */
    public void addAttach(FileBean fileBean) {
        // Wraps the bean in a one-item list so it gets the same draw-or-remove handling as
        // addAttachList.
        ArrayList<FileBean> fileList = new ArrayList<FileBean>();
        fileList.add(fileBean);
        addAttachList(fileList);
    }

    /**
     * 添加@的联系人
     *
     * @param atPersonMap
     */
    public void addAtPerson(Map<String, MContactPerson> atPersonMap) {
        // Recreates the map if it is null, then merges; keys already present are overwritten by
        // the new persons.
        if (mAtPersonMap == null)
            mAtPersonMap = new HashMap<String, MContactPerson>();
        mAtPersonMap.putAll(atPersonMap);
    }

    /**
     * 添加@的联系人
     *
     * @param contactPerson
     */
    public void addAtPerson(MContactPerson contactPerson) {
        HashMap<String, MContactPerson> atPersonMap = new HashMap<String, MContactPerson>();
        // Keyed by pID, so adding the same person twice still leaves one entry.
        atPersonMap.put(contactPerson.getpID(), contactPerson);
        addAtPerson(atPersonMap);
    }

    @Override
    public void buildView() {
        // The picker receives this view both as its capture callback and as the delegate that
        // starts activities through the host; it must exist before any click or result reaches
        // this view.
        imagePickerUtils = new ImagePickerUtils(mActivity, this, this);
        // Starts with the attachment tab marked selected, even though its panel is not opened
        // here.
        switchAttach(R.id.button_attachment);
        // Comments, like the default type below, show the topic button and hide the settings tab.
        if (MESSAGE_TYPE_COMMENT == editType) {
            button_topic.setVisibility(View.VISIBLE);
            button_set.setVisibility(View.GONE);
        } else if (MESSAGE_TYPE_NOTE == editType) {
            button_nav.setVisibility(View.GONE);
            button_topic.setVisibility(View.INVISIBLE);
            button_set.setVisibility(View.INVISIBLE);
            button_at.setVisibility(View.INVISIBLE);
            new_voice_ll.setVisibility(View.INVISIBLE);
            new_record_ll.setVisibility(View.INVISIBLE);
        }else if (MESSAGE_TYPE_TRANSIT == editType) {
            button_topic.setVisibility(View.GONE);
            button_set.setVisibility(View.GONE);
            button_attachment.setVisibility(View.GONE);
            new_tab_arrow_ll.setVisibility(View.GONE);
            // With the attachment tab gone, the arrow gets a fixed left margin of 24 dp.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) new_tab_arrow.getLayoutParams();
            lp.leftMargin = PhoneUtil.dip2px(mContext,24);

            facePanelView.setVisibility(View.GONE);
            attach_rl.setVisibility(View.GONE);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // The keyboard is opened only for the transit type, whose attachment and face
                    // panels are hidden.
                    inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500);
        } else {
            button_topic.setVisibility(View.VISIBLE);
            button_set.setVisibility(View.GONE);
        }
        // Listeners, location and the face pager are set up after the visibility choices;
        // setupLocation dereferences locationView, so setLocationView must be called before
        // buildView.
        setListener();
        setupLocation();

        initUI();
        super.buildView();
    }

    public void setupLocation() {
        // Shows the location row only when a location is set. A fixed location shows name, address
        // and time read-only; otherwise only the editable name line is shown.
        if (location != null) {
            locationView.setVisibility(View.VISIBLE);
            LinearLayout canEditLocation_ll = (LinearLayout) locationView.findViewById(R.id.canEditLocation_ll);
            LinearLayout unEditLocation_ll = (LinearLayout) locationView.findViewById(R.id.unEditLocation_ll);

            if (location.getFixed()) {
                canEditLocation_ll.setVisibility(View.GONE);
                unEditLocation_ll.setVisibility(View.VISIBLE);

                TextView loc_name = (TextView) locationView.findViewById(R.id.loc_name);
                TextView loc_address = (TextView) locationView.findViewById(R.id.loc_address);
                TextView loc_time = (TextView) locationView.findViewById(R.id.loc_time);

                loc_name.setText(location.getName());
                loc_address.setText(location.getAddr());
                // A blank timestamp leaves whatever the time field held; otherwise the text is
                // limited to 16 characters by StringUtil.getLimitLengthString.
                if (!StringUtil.isEmpty(location.getGpsTimestamp()))
                    loc_time.setText(StringUtil.getLimitLengthString(location.getGpsTimestamp(), 16));
            } else {
                unEditLocation_ll.setVisibility(View.GONE);
                canEditLocation_ll.setVisibility(View.VISIBLE);
                location_name.setText(location.getName());
            }
        } else {
            // With no location the whole row is hidden, which is also how location_delete and a
            // location result without data clear it.
            locationView.setVisibility(View.GONE);
        }
    }

    protected void setListener() {

        ispublishCK.setOnClickListener(this);
        button_attachment.setOnClickListener(this);
        button_face.setOnClickListener(this);
        button_at.setOnClickListener(this);
        button_nav.setOnClickListener(this);
        button_topic.setOnClickListener(this);
        button_set.setOnClickListener(this);
        new_capture_ll.setOnClickListener(this);
        new_pic_ll.setOnClickListener(this);
        new_record_ll.setOnClickListener(this);
        // Returning false on ACTION_DOWN when uploads are not allowed makes Android stop
        // delivering the rest of this gesture, so no recording starts. Every other event marks
        // btn_vocie and goes to processPressTalk, whose return value decides whether later events
        // of the gesture still arrive.
        new_voice_ll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && !checkSpace()) {
                    return false;
                } else {
                    btn_vocie = true;
                    return processPressTalk(event);
                }
            }
        });
        // Touching the editor closes every open panel and the arrow so the keyboard can take their
        // place; returning false lets the EditText still handle the touch itself.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (attach_rl.isShown()) {
                    attach_rl.setVisibility(View.GONE);
                }
                if (facePanelView.isShown()) {
                    facePanelView.setVisibility(View.GONE);
                }
                if (new_tab_arrow_ll.isShown()) {
                    new_tab_arrow_ll.setVisibility(View.GONE);
                }
                if (set_rl.isShown()) {
                    set_rl.setVisibility(View.GONE);
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();

                // Drops every @ person whose name no longer appears anywhere in the text, so emptied
                // text drops them all. A person stays as long as the name occurs as a substring.
                // isLoop suppresses this while several mentions are being inserted in a row.
                if (!isLoop && mAtPersonMap != null && mAtPersonMap.size() > 0) {
                    List<String> temp = new ArrayList<String>();
                    for (Map.Entry<String, MContactPerson> entry : mAtPersonMap.entrySet()) {
                        String personName = entry.getValue().getpName();
                        if (!content.contains(personName)) {
                            temp.add(entry.getKey());
                        }
                    }
                    for (String p : temp) {
                        mAtPersonMap.remove(p);
                    }
                }
                // Any text change marks the content as edited, whether or not a mention was
                // pruned.
                isAttachEdit = true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker sees each result first; only requests it reports as unknown are handled
        // below, by the codes this view passes to startActivityForResult: 14 image browser, 24
        // topic, 25 @ selection, 27 RecordActivity and 28 map.
        int processState = imagePickerUtils.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick closes the activity when the host asked for that on an empty result. Any
        // other handled result clears that request.
        if (processState == ImagePickerUtils.IMAGE_PICKER_UNKNOWN) {
            // 图片选择器未处理的请求
            switch (requestCode) {

                // 图片浏览返回
                case 14:
                    // Only an OK result with data changes anything; a cancelled browse keeps all
                    // pictures.
                    if (Activity.RESULT_OK == resultCode) {
                        if (data != null) {
                            // image_paths lists the pictures the browser kept. Pictures (type 1)
                            // absent from it are dropped, other types are never dropped here, and
                            // a missing list drops nothing.
                            ArrayList<String> returnList = data.getStringArrayListExtra("image_paths");
                            // 删除的items
                            ArrayList<FileBean> delFiles = new ArrayList<>();
                            // 遍历
                            if (returnList != null) {
                                for (FileBean bean : attachList
                                        ) {
                                    if (1 == bean.fileType && !returnList.contains(bean
                                            .filePath)) {
                                        delFiles.add(bean);
                                    }

                                }
                            }
                            attachList.removeAll(delFiles);
                            if (attachList != null) {
                                // The strip is rebuilt from scratch, so every remaining thumbnail
                                // and its close listener are recreated; the type checks below set
                                // the record and sound flags again for surviving entries.
                                new_attach_container.removeAllViews();
                                List<FileBean> removeAtt = new ArrayList<FileBean>();
                                for (FileBean fileBean : attachList) {
                                    if (!showAttach(fileBean)) {
                                        removeAtt.add(fileBean);
                                    }
                                    if (2 == fileBean.fileType)
                                        isHaveRecord = true;
                                    else if (3 == fileBean.fileType)
                                        isHaveSound = true;
                                }
                                if (!removeAtt.isEmpty()) {
                                    attachList.removeAll(removeAtt);
                                    DJToastUtil.showErrorToast(mContext,
                                            getResources().getString(R.string.attach_file_deleted));
                                }

                                // The new-attachment marker mirrors whether anything is left after
                                // both removals.
                                if (attachList.size() > 0) {
                                    attach_new.setVisibility(View.VISIBLE);
                                } else {
                                    attach_new.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    break;

                // 插入话题
                case 24:
                    // The topic text goes in at the cursor; a result without data inserts nothing.
                    if (data != null) {
                        String topicStr = data.getStringExtra("topicStr");
                        editText.getText().insert(editText.getSelectionStart(), topicStr);
                    }
                    break;

                // 选择圈人
                case 25:
                    // result is a JSON object mapping keys to persons, parsed with Gson; a missing
                    // or empty result leaves both the text and mAtPersonMap unchanged.
                    String result = null;
                    if (data != null) {
                        result = data.getStringExtra("result");
                    }
                    Gson gson = new Gson();

                    if (!StringUtil.isEmpty(result)) {
                        HashMap<String, MContactPerson> temp = gson.fromJson(result, new TypeToken<HashMap<String, MContactPerson>>() {
                        }
                                .getType());
                        // The map is merged before the names are inserted, so the watcher later
                        // finds each name in the text and keeps the entry.
                        mAtPersonMap.putAll(temp);

                        for (Map.Entry<String, MContactPerson> entry : temp.entrySet()) {
                            isLoop = true;
                            // Each mention is padded with spaces, so a person named Name becomes "
                            // @Name ", seven characters, all covered by one span.
                            String str = " @" + entry.getValue().getpName() + " ";
                            SpannableString spannableString = new SpannableString(str);
                            // The click handler is empty, so the span only marks the mention.
                            // SPAN_INCLUSIVE_EXCLUSIVE makes text typed at the start of the
                            // mention join the span and text typed at its end stay outside.
                            spannableString.setSpan(new SpannableUtil.NoLineClickSpan(mContext) {
                                public void processHyperLinkClick() {

                                }
                            }, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            // Each insert moves the cursor past the text it adds, so several
                            // mentions land one after another in map order.
                            editText.getText().insert(editText.getSelectionStart(), spannableString);
                        }
                        // Reset only after all insertions, so the watcher's pruning runs again
                        // from the next edit.
                        isLoop = false;
                        isAttachEdit = true;
                    }
                    break;

                // 录音
                case 27:
                    // Only a RECORD_FINISH result with data adds the recording, as a type 2 bean
                    // at recordPath; showAttach then sets isHaveRecord, so openRecord refuses a
                    // second one.
                    if (resultCode == Constants.RECORD_FINISH && data != null) {//处理录音返回结果
                        noDataNeedClose = false;
                        FileBean fileUploadBean = new FileBean();
                        fileUploadBean.filePath = data.getStringExtra("recordPath");
                        fileUploadBean.fileType = 2;
                        attachList.add(fileUploadBean);
                        showAttach(fileUploadBean);
                        isAttachEdit = true;
                    }else{
                        if(noDataNeedClose){
                            mActivity.finish();
                        }
                    }
                    break;
                // 位置
                case 28:
                    // Any result other than OK keeps the current location and returns before
                    // isAttachEdit is set.
                    if (resultCode != Activity.RESULT_OK) {
                        if(noDataNeedClose){
                            mActivity.finish();
                        }
                        return;
                    }
                    noDataNeedClose = false;
                    // Cleared before reading the extra, so an OK result without a location removes
                    // the current one and setupLocation hides the row.
                    location = null;
                    if (data != null) {
                        location = (MLocation) data.getSerializableExtra("location");
                    }
                    setupLocation();
                    isAttachEdit = true;
                    break;
                default:
                    break;
            }
        } else if (processState == ImagePickerUtils.IMAGE_PICKER_CANCEL) {
            if(noDataNeedClose){
                mActivity.finish();
            }
        }else{
            // Results the picker handled with data end the close-on-empty request.
            noDataNeedClose = false;
        }
    }

    /**
     * scrollview自动滑动到最后面
     *
     * @param hsv
     * @param vp
     */
    private void scrollToEnd(final HorizontalScrollView hsv, final ViewGroup vp) {
        // Posted so it runs after the newly added thumbnail has been measured; the offset is the
        // content width minus the visible width, e.g. 900 − 600 = 300 px, and is clamped to 0
        // while the strip still fits.
        mHandler.post(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(10);
                    int offset = vp.getMeasuredWidth() - hsv.getWidth();
                    if (offset < 0) {
                        offset = 0;
                    }
                    hsv.scrollTo(offset, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void switchAttach(int viewID) {
        // Exactly the tab whose id is given is selected and the other two are deselected; an id
        // that matches none of them clears all three.
        button_attachment.setSelected(R.id.button_attachment == viewID);
        button_face.setSelected(R.id.button_face == viewID);
        button_set.setSelected(R.id.button_set == viewID);
    }

    /**
     * 拍照
     *
     * @param
     * @return void
     */
    private void openCapture() {
        // 检查SD状态
        if (!SDCardUtil.checkSDCardState()) {
            DJToastUtil.showErrorToast(mContext, getResources().getString(R.string.text_sd_unusable));
        } else {
            // 获取语音的数量
            int temp = 0;
            // temp subtracts one for each of the two flags that is set, so attachList.size() -
            // temp is the picture count; e.g. 10 entries with both flags set give 8 pictures.
            // Capture is refused when that count is exactly 9.
            if (isHaveSound && isHaveRecord) {
                temp = 2;
            } else if (isHaveRecord || isHaveSound) {
                temp = 1;
            }
            if (attachList.size() - temp == 9) {
                DJToastUtil.showMessage(mContext,
                        getResources().getString(R.string.tips_overtop_pic_count2));
            } else {
                imagePickerUtils.openCapture();
            }
        }
    }

    /**
     * 打开相册
     */
    public void openGallery() {
        // 检查SD状态
        if (!SDCardUtil.checkSDCardState()) {
            DJToastUtil.showErrorToast(mContext, getResources().getString(R.string.text_sd_unusable));
        } else {
            // 获取语音的数量
            int temp = 0;
            // Same picture count as openCapture; the gallery receives the number already attached
            // so the picker can limit how many more are chosen.
            if (isHaveSound && isHaveRecord) {
                temp = 2;
            } else if (isHaveRecord || isHaveSound) {
                temp = 1;
            }
            if (attachList.size() - temp == 9) {
                DJToastUtil.showMessage(mContext,
                        getResources().getString(R.string.tips_overtop_pic_count2));
            } else {
                imagePickerUtils.openGallery(attachList.size() - temp);
            }
        }
    }

    /**
     * 打开录音
     */
    public void openRecord() {

        /**
         * 如果已经有录音， 不能再拍摄
         */
        if (isHaveRecord) {
            DJToastUtil.showImageToast(mContext, getResources().getString(R.string.attach_record_added),
                    R.drawable.voice_to_short, 0);
        } else {
            // 检查SD状态
            if (!SDCardUtil.checkSDCardState()) {
                DJToastUtil.showErrorToast(mContext, getResources().getString(R.string.text_sd_unusable));
            } else {
                // 录像
                Intent voiceIntent = new Intent(mContext, RecordActivity.class);
                // Request 27; the result is handled in onActivityResult, which adds the file as
                // type 2.
                mActivity.startActivityForResult(voiceIntent, 27);
            }
        }
    }

    public void onResume() {
        // If the activity was paused in the middle of a press, the stored event is replayed as
        // ACTION_UP so the recording is finished. startVoiceT is set to the current time before
        // the replay, and the UP branch measures the clip length from it.
        if (btn_vocie) {
            startVoiceT = new Date().getTime();
            if (event != null) {
                event.setAction(MotionEvent.ACTION_UP);
                processPressTalk(event);
            }
        }
    }

    /**
     * 对语音进行操作得到语音文件
     *
     * @param event
     * @return
     */
    public boolean processPressTalk(MotionEvent event) {
        // Kept for onResume; the storage check comes before any state change, so a missing
        // external directory ends the gesture with a toast.
        this.event = event;
        if (!Environment.getExternalStorageDirectory().exists()) {
            DJToastUtil.showMessage(mContext, getResources().getString(R.string.attach_check_sdcard));
            return false;

        }
        // Touch events while btn_vocie is false fall through and only return true.
        if (btn_vocie) {
            // A press starts a clip only from the idle state flag == 1.
            if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
                //建立PopupWindow
                if (rcChat_popup != null) {
                    rcChat_popup.dismiss();
                    rcChat_popup = null;
                }
                rcChat_popup = getPopupWindow();

                // With a voice clip already attached the press only shows the one-voice hint for
                // 500 ms and returns false, so the rest of the gesture is not delivered.
                if (isHaveSound) {
                    rcChat_popup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, popupWindowLocation);
                    voice_volume.setVisibility(View.GONE);
                    voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                    voice_rcd_hint_tooshort_exp.setText(getResources().getString(R.string.attach_voice_one));
                    iskeydown = true;
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            voice_rcd_hint_tooshort.setVisibility(View.GONE);
                            rcChat_popup.dismiss();
                            voice_rcd_hint_tooshort_exp.setText(getResources().getString(R.string.attach_voice_short));
                            iskeydown = false;
                        }
                    }, 500);
                    return false;
                }
                // From here a real recording starts: the button turns blue, the popup shows the
                // volume icon and the release-to-send text, and isCancel is false so the volume
                // icon follows the amplitude.
                isDel = false;
                isCancel = false;
                new_voice_ll.setBackgroundColor(skinManager.getColorValue(R.color.topbar_blue));
                volume.setImageResource(R.drawable.record_00);
                rcChat_popup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, popupWindowLocation);
                voice_volume.setVisibility(View.VISIBLE);
                volume_exp.setText(getResources().getString(R.string.attach_up_cancle));
                volume_exp.setTextColor(Color.WHITE);
                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                startVoiceT = new Date().getTime();

                // The clip is named after the current time in milliseconds with an .amr suffix;
                // the same name later locates the file through FileUtil.findUploadSound.
                voiceName = System.currentTimeMillis() + ".amr";

                // 开始与结束赋值为0
                minute = 0;
                second = 0;
                timeLen = 0;
                // The counters are zeroed before start so the two-minute check counts from this
                // press.
                start(voiceName);
                flag = 2;
            } else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
                btn_vocie = false;
                new_voice_ll.setBackgroundColor(skinManager.getColorValue(R.color.tab_bg));
                // The cancel area is a square centred on the screen, half the screen width on each
                // side; the vertical range also uses the width. On a 1080 × 1920 screen x must lie
                // in 270..810 and y in 690..1230.
                int mx = (int) event.getRawX();
                int my = (int) event.getRawY();
                if (mx >= (displayMetrics.widthPixels / 2 - displayMetrics.widthPixels / 4)
                        && mx <= (displayMetrics.widthPixels / 2 + displayMetrics.widthPixels / 4)
                        && (my >= displayMetrics.heightPixels / 2 - displayMetrics.widthPixels
                        / 4 && my <= displayMetrics.heightPixels / 2 + displayMetrics.widthPixels
                        / 4)
                        ) {
                    // Released inside the cancel area: the recording is stopped, the file is
                    // deleted and nothing is attached.
                    rcChat_popup.dismiss();
                    voice_volume.setVisibility(View.GONE);
                    stop();
                    flag = 1;
                    File file = FileUtil.findUploadSound(voiceName);
                    if (file.exists()) {
                        file.delete();
                        isDel = true;
                    }
                } else {
                    stop();
                    // If the two-minute limit already stopped the clip, the handler set endVoiceT
                    // at that moment and it is kept here.
                    if (timeLen < 120) {
                        endVoiceT = new Date().getTime();
                    }

                    flag = 1;
                    // Whole seconds by integer division, so a 900 ms press gives 0 and is rejected
                    // as too short, while 1,500 ms gives 1.
                    int time = (int) ((endVoiceT - startVoiceT) / 1000);
                    if (time < 1) {
                        voice_volume.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                rcChat_popup.dismiss();
                                voice_rcd_hint_tooshort_exp.setText(getResources().getString(R.string.attach_voice_short));
                            }
                        }, 500);
                        return false;
                    }
                    File file = FileUtil.findUploadSound(voiceName);
                    //录音时间过短，文件会很小
                    if (file.length() < 500) {
                        file.delete();
                        voice_volume.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort_exp.setText(getResources().getString(R.string.attach_record_failed));
                        voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                rcChat_popup.dismiss();
                            }
                        }, 1000);
                        return false;
                    }
                    // Only a clip that passed both checks and still exists becomes an attachment.
                    if (file.exists()) {
                        toViewVoiceResult(file.getAbsolutePath(), time);
                    }
                    rcChat_popup.dismiss();
                    voice_volume.setVisibility(View.GONE);
                }
            } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
                int mx = (int) event.getRawX();
                int my = (int) event.getRawY();

                if (mx >= (displayMetrics.widthPixels / 2 - displayMetrics.widthPixels / 4)
                        && mx <= (displayMetrics.widthPixels / 2 + displayMetrics.widthPixels / 4)
                        && (my >= displayMetrics.heightPixels / 2 - displayMetrics.widthPixels
                        / 4 && my <= displayMetrics.heightPixels / 2 + displayMetrics.widthPixels
                        / 4)
                        ) {
                    // Inside the cancel area the hint turns red and the cancel icon replaces the
                    // volume display.
                    isCancel = true;
                    volume_exp.setText(getResources().getString(R.string.attach_loosen_cancle));
                    volume_exp.setTextColor(0xFFFF3A31);
                    volume.setVisibility(View.VISIBLE);
                    volume.setImageResource(R.drawable.rcd_cancel_icon);
                } else {
                    isCancel = false;
                    volume_exp.setText(getResources().getString(R.string.attach_up_cancle));
                    volume_exp.setTextColor(Color.WHITE);
                    volume.setVisibility(View.VISIBLE);
                    volume.setImageResource(R.drawable.record_00);
                }
            }
        }
        return true;
    }

    private PopupWindow getPopupWindow() {
        // Inflated without a parent; the popup is a square half the screen width wide, e.g. 540 ×
        // 540 on a 1080-pixel-wide screen.
        View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.view_voice_hint, null);
        volume = (ImageView) popupWindowView.findViewById(R.id.volume);
        voice_rcd_hint_tooshort = (LinearLayout) popupWindowView.findViewById(R
                .id.voice_rcd_hint_tooshort);
        voice_volume = (LinearLayout) popupWindowView.findViewById(R.id
                .voice_volume);
        volume_length = (TextView) popupWindowView.findViewById(R.id.volume_length);
        volume_exp = (TextView) popupWindowView.findViewById(R.id.volume_exp);
        voice_rcd_hint_tooshort_exp = (TextView) popupWindowView.findViewById(R.id
                .voice_rcd_hint_tooshort_exp);

        return new PopupWindow(popupWindowView, displayMetrics.widthPixels / 2, displayMetrics.widthPixels / 2);
    }

    private void toViewVoiceResult(String path, int length) {
        // Stores the clip as type 3 with length in seconds from the press times and audioLength
        // from the timer count, and builds its thumbnail directly instead of going through
        // showAttach.
        FileBean fileUploadBean = new FileBean();
        isHaveSound = true;
        fileUploadBean.filePath = path;
        fileUploadBean.length = length;
        fileUploadBean.fileType = 3;
        fileUploadBean.audioLength = timeLen;
        attachList.add(fileUploadBean);
        View thumb = View.inflate(mContext, R.layout.view_attach_thumb, null);
        ImageView closeView = (ImageView) thumb.findViewById(R.id.attach_close);
        ImageView attach_thumb = (ImageView) thumb.findViewById(R.id.attach_thumb);
        attach_thumb.setVisibility(View.GONE);
        RelativeLayout attach_voice = (RelativeLayout) thumb.findViewById(R.id.attach_voice);
        attach_voice.setVisibility(View.VISIBLE);
        TextView voice_length = (TextView) thumb.findViewById(R.id.voice_length);
        // The label shows the seconds followed by two apostrophes, e.g. 5 becomes 5''.
        voice_length.setText(length + "''");
        new_attach_container.addView(thumb);
        attach_new.setVisibility(View.VISIBLE);
        // The close listener removes this bean from attachList and clears isHaveSound.
        closeView.setOnClickListener(new ThumbOnClickListener(new_attach_container, thumb, attachList, fileUploadBean));
        scrollToEnd(new_hsv, new_attach_container);
        isAttachEdit = true;
    }

    private void updateDisplay(double signalEMA) {
        // The amplitude is truncated to an int: 0 shows record_00, 1 record_01, 2–3 record_02, 4–5
        // record_03 and anything else record_00. While isCancel holds, the cancel icon stays.
        if (!isCancel) {
            switch ((int) signalEMA) {
                case 0:
                    volume.setImageResource(R.drawable.record_00);
                    break;
                case 1:
                    volume.setImageResource(R.drawable.record_01);
                    break;
                case 2:
                case 3:
                    volume.setImageResource(R.drawable.record_02);
                    break;
                case 4:
                case 5:
                    volume.setImageResource(R.drawable.record_03);
                    break;
                default:
                    volume.setImageResource(R.drawable.record_00);
                    break;
            }
        }

    }

    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };
    /**
     * Reads the amplitude, updates the icon and reposts itself every 100 ms; the loop ends only
     * when stop removes it from mHandler.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };

    /**
     * Receives the timer's once-per-second message on the thread that created this view, so the
     * timer thread never touches views directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            String secondText;
            if (second < 10) {
                secondText = "0" + second;
            } else {
                secondText = second + "";
            }
            // Minutes are shown with a fixed leading 0 and seconds padded to two digits, so 1
            // minute 5 seconds shows as 01:05.
            volume_length.setText("0" + minute + ":" + secondText);

            // 两分钟录制时长
            if (timeLen == 120) {
                endVoiceT = new Date().getTime();
                stop();
                rcChat_popup.dismiss();
                voice_volume.setVisibility(View.GONE);
                // The limit hint is shown only while the host activity still exists, since the
                // popup needs its decor view.
                if (!mActivity.isDestroyed()) {
                    rcChat_popup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, popupWindowLocation);
                    voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                    voice_rcd_hint_tooshort_exp.setText(getResources().getString(R.string.attach_record_long));
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            voice_rcd_hint_tooshort.setVisibility(View.GONE);
                            rcChat_popup.dismiss();
                            voice_rcd_hint_tooshort_exp.setText(getResources().getString(R.string.attach_voice_short));
                        }
                    }, 500);
                    mSensor.stop();
                }
            }
        }
    };

    /**
     * 开始
     *
     * @param name
     */
    private void start(String name) {
        // The task runs on the Timer's own thread, first after one second and then every second;
        // it only updates the counters and posts message 1 to handler. Seconds wrap at 60 into
        // minutes, while timeLen keeps counting.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                second++;// 秒自加
                timeLen++;// 时长+1
                if (second >= 60) {
                    second = 0;
                    minute++;
                }
                handler.sendEmptyMessage(1);
            }
        };
        // A new Timer per recording; stop cancels it, and a cancelled Timer cannot be scheduled
        // again.
        mTimer = new Timer();
        mTimer.schedule(timerTask, 1000, 1000);// 每秒刷新一次
        mSensor.start(name);
        // Starts the amplitude loop 100 ms after recording begins.
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    private void stop() {
        // Can run again after an earlier stop: it removes pending polls, halts the meter, cancels
        // the timer and resets the clock text to 00:00. timeLen is left as it is so the release
        // branch can still see whether the limit was reached.
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        if (mSensor != null) {
            mSensor.stop();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }
        second = 0;
        minute = 0;
        volume_length.setText("00:00");
    }

    private boolean showAttach(FileBean fileBean) {
        // Draws a thumbnail only for an existing file of type 1, 2 or 3 and returns whether it
        // did; callers use false to drop the bean.
        boolean shown = false;
        if (fileBean.filePath != null && new File(fileBean.filePath).exists()) {
            if (1 == fileBean.fileType)
                shown = showPic(fileBean);
            else if (2 == fileBean.fileType)
                shown = showRecord(fileBean);
            else if (3 == fileBean.fileType)
                shown = showVoice(fileBean);
        }
        return shown;
    }

    private boolean showPic(final FileBean fileBean) {
        // Builds a picture thumbnail with its close icon; the image loads from a URL made from the
        // local path.
        View captureThumb = View.inflate(mContext, R.layout.view_attach_thumb, null);
        ImageView closeView = (ImageView) captureThumb.findViewById(R.id.attach_close);
        ImageView attach_thumb = (ImageView) captureThumb.findViewById(R.id.attach_thumb);
        RelativeLayout attach_voice = (RelativeLayout) captureThumb.findViewById(R.id.attach_voice);
        attach_voice.setVisibility(View.GONE);
        attach_thumb.setVisibility(View.VISIBLE);
        ImageLoader.displayImage(FileUtil.urlFromPath(fileBean.filePath), attach_thumb);
        new_attach_container.addView(captureThumb);
        closeView.setOnClickListener(new ThumbOnClickListener(new_attach_container, captureThumb, attachList, fileBean));
        // Tapping a thumbnail opens the image browser on all pictures in the current attachList,
        // starting at this one.
        captureThumb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageBrowseActivity.class);
                ArrayList<String> picList = new ArrayList<String>();
                for (FileBean bean : attachList) {
                    if (1 == bean.fileType) {
                        picList.add(bean.filePath);
                    }
                }
                int currentItem = 0;
                // The index of this picture among pictures only, so voice and recording entries do
                // not shift it; it stays 0 if the path is not found.
                for (int i = 0; i < picList.size(); i++) {
                    if (fileBean.filePath.equals(picList.get(i))) {
                        currentItem = i;
                        break;
                    }
                }
                // The same list goes as all images and as selected images, so the browser starts
                // with every picture selected and returns the kept ones as image_paths to request
                // 14.
                intent.putStringArrayListExtra("extra_images", picList);
                intent.putStringArrayListExtra("extra_selected_images", picList);
                intent.putExtra("allImageCount", picList.size());
                if (new_attach_container.getChildCount() > 0)
                    intent.putExtra("extra_index", currentItem);
                intent.putExtra("from", "attach");
                mActivity.startActivityForResult(intent, 14);
            }

        });
        attach_new.setVisibility(View.VISIBLE);
        scrollToEnd(new_hsv, new_attach_container);
        return true;
    }

    private boolean showRecord(FileBean fileBean) {
        // Sets isHaveRecord for every drawn recording, including ones reloaded through
        // addAttachList or the request 14 rebuild.
        isHaveRecord = true;
        View thumb = View.inflate(mContext, R.layout.view_attach_thumb, null);
        ImageView closeView = (ImageView) thumb.findViewById(R.id.attach_close);
        ImageView attach_thumb = (ImageView) thumb.findViewById(R.id.attach_thumb);
        RelativeLayout attach_voice = (RelativeLayout) thumb.findViewById(R.id.attach_voice);
        attach_thumb.setVisibility(View.GONE);
        attach_voice.setVisibility(View.VISIBLE);
        ImageView new_voice = (ImageView) thumb.findViewById(R.id.new_voice);
        new_voice.setBackgroundResource(android.R.color.transparent);
        new_voice.setImageResource(R.drawable.record_att_bg);
        TextView voice_length = (TextView) thumb.findViewById(R.id.voice_length);
        File file = new File(fileBean.filePath);
        // Names over 11 characters are cut to their first 10 and shown with *.amr, e.g.
        // abcdefghijkl.mp4 becomes abcdefghij*.amr; shorter names show whole.
        if (file.getName().length() > 11)
            voice_length.setText(file.getName().substring(0, 10) + "*.amr");
        else
            voice_length.setText(file.getName());
        new_attach_container.addView(thumb);
        closeView.setOnClickListener(new ThumbOnClickListener(new_attach_container, thumb, attachList, fileBean));
        attach_new.setVisibility(View.VISIBLE);
        scrollToEnd(new_hsv, new_attach_container);
        return true;
    }

    private boolean showVoice(FileBean fileBean) {
        View thumb = View.inflate(mContext, R.layout.view_attach_thumb, null);
        ImageView closeView = (ImageView) thumb.findViewById(R.id.attach_close);
        ImageView attach_thumb = (ImageView) thumb.findViewById(R.id.attach_thumb);
        RelativeLayout attach_voice = (RelativeLayout) thumb.findViewById(R.id.attach_voice);
        attach_thumb.setVisibility(View.GONE);
        attach_voice.setVisibility(View.VISIBLE);
        // Sets isHaveSound, so a further press on the voice button shows only the one-voice hint.
        isHaveSound = true;
        attach_thumb.setVisibility(View.GONE);
        attach_voice.setVisibility(View.VISIBLE);
        TextView voice_length = (TextView) thumb.findViewById(R.id.voice_length);
        // The label uses the stored length in seconds, e.g. 12 shows as 12''.
        voice_length.setText(fileBean.length + "''");
        new_attach_container.addView(thumb);
        closeView.setOnClickListener(new ThumbOnClickListener(new_attach_container, thumb, attachList, fileBean));
        attach_new.setVisibility(View.VISIBLE);
        scrollToEnd(new_hsv, new_attach_container);
        return true;
    }

    public void resetView() {
        // Returns to an empty public state: mentions, attachments, thumbnails and text are
        // cleared. Clearing the text fires afterTextChanged, which sets isAttachEdit again, and
        // the location and noDataNeedClose are left as they are.
        isPublic = true;
        ispublishCK.setImageResource(R.drawable.icon_switch_off);
        mAtPersonMap.clear();
        attach_new.setVisibility(View.GONE);
        attachList.clear();
        new_attach_container.removeAllViews();
        editText.setText("");
        isHaveRecord = false;
        isHaveSound = false;
    }

    /**
     * 是否公开
     *
     * @return
     */
    public boolean isPublic() {
        return isPublic;
    }

    /**
     * Holds one thumbnail together with its bean and the list it belongs to, so a click on the
     * close icon removes both the view and the bean.
     */
    private class ThumbOnClickListener implements View.OnClickListener {
        private ViewGroup parent;
        private View view;
        private List<FileBean> mFileUploadBeanList;
        private FileBean mFileUploadBean;

        public ThumbOnClickListener(ViewGroup parent, View thumbView, List<FileBean> fileUploadBeanList, FileBean bean) {
            this.parent = parent;
            this.view = thumbView;
            this.mFileUploadBeanList = fileUploadBeanList;
            this.mFileUploadBean = bean;
        }

        @Override
        public void onClick(View v) {
            parent.removeView(view);
            this.mFileUploadBeanList.remove(mFileUploadBean);
            // Removing a recording or a voice clip clears its flag, which lets the user add a new
            // one.
            if (2 == mFileUploadBean.fileType) {
                isHaveRecord = false;
            } else if (3 == mFileUploadBean.fileType) {
                isHaveSound = false;

            }
            // The new-attachment marker hides once the list it was given is empty.
            if (mFileUploadBeanList.size() <= 0) {
                attach_new.setVisibility(View.GONE);
            }
        }
    }

    private boolean checkSpace() {
        // A null hasSpace allows the action; only 0 shows the no-upload prompt, whose button just
        // dismisses it, and returns false.
        if (hasSpace != null && hasSpace == 0) {
            mActivity.showConfirmPrompt(null, getResources().getString(R.string.prompt_noupload), null, null, getResources().getString(R.string.btn_submit),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
            return false;
        } else {
            return true;
        }
    }
    @Override
    protected void initView() {
    }

    public List<FileBean> getAttachList() {
        // Returns the live list, so changes made by the caller show up in this view's state.
        return attachList;
    }

    public HashMap<String, MContactPerson> getAtPersonMap() {
        // Returns the live map that the text watcher prunes.
        return mAtPersonMap;
    }

    /**
     * Optional location row supplied by the host; its delete icon and the row itself are wired in
     * setLocationView.
     */
    private View locationView;
    private TextView location_name;
    private View location_delete;
    private MLocation location;

    /**
     * Binds the row and routes its delete icon and the row itself to onClick; the row opens the
     * map only if its id is view_location.
     */
    public AttachView setLocationView(View viewLocation) {
        this.locationView = viewLocation;
        location_name = (TextView) viewLocation.findViewById(R.id.location_name);
        location_delete = viewLocation.findViewById(R.id.location_delete);

        location_delete.setOnClickListener(this);
        viewLocation.setOnClickListener(this);
        return this;
    }

    public MLocation getLocation() {
        return location;
    }

    public void resetAttachView(List<FileBean> fileList) {
        // Empties strip and list, then reloads through addAttachList so files that no longer exist
        // are dropped with a toast.
        new_attach_container.removeAllViews();
        attachList.clear();
        addAttachList(fileList);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks hide the keyboard, show the matching panel and move the arrow under the tab;
        // action clicks start the pickers and selectors.
        switch (v.getId()) {
            case R.id.view_location:
            case R.id.button_nav:
                this.openLocation();
                break;
            case R.id.button_attachment:
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The arrow sits under the tab centre: width/10 for the first of five tabs, or
                // width/8 when forwarding uses four. On a 1080-pixel-wide screen that is 108 px
                // minus 7 dp.
                LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) new_tab_arrow.getLayoutParams());
                if (MESSAGE_TYPE_TRANSIT == editType) {
                    lp.leftMargin = ScreenUtil.getScreenWidth(mContext) / 8 - PhoneUtil.dip2px(mContext, 7);
                } else {
                    lp.leftMargin = ScreenUtil.getScreenWidth(mContext) / 10 - PhoneUtil.dip2px(mContext, 7);
                }
                new_tab_arrow_ll.setVisibility(View.VISIBLE);
                attach_rl.setVisibility(View.VISIBLE);
                set_rl.setVisibility(View.GONE);
                facePanelView.setVisibility(View.GONE);
                switchAttach(R.id.button_attachment);
                break;
            case R.id.button_face:
                LinearLayout.LayoutParams lp_f = ((LinearLayout.LayoutParams) new_tab_arrow.getLayoutParams());
                if (MESSAGE_TYPE_TRANSIT == editType) {
                    lp_f.leftMargin = ScreenUtil.getScreenWidth(mContext) /8 - PhoneUtil.dip2px(mContext, 7);
                } else {
                    // 3/10 of the width is the centre of the second of five tabs, e.g. 324 px on a
                    // 1080-pixel-wide screen, minus 7 dp.
                    lp_f.leftMargin = ScreenUtil.getScreenWidth(mContext) *3/ 10 - PhoneUtil.dip2px(mContext, 7);
                }
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                new_tab_arrow_ll.setVisibility(View.VISIBLE);
                facePanelView.setVisibility(View.VISIBLE);
                attach_rl.setVisibility(View.GONE);
                set_rl.setVisibility(View.GONE);
                switchAttach(R.id.button_face);
                break;
            case R.id.button_at:
                Intent atSelectIntent = new Intent(mContext, AtOptionActivity.class);
                mActivity.startActivityForResult(atSelectIntent, 25);
                break;
            case R.id.button_topic:
                Intent topicIntent = new Intent(mContext, TopicOptionActivity.class);
                mActivity.startActivityForResult(topicIntent, 24);
                break;
            case R.id.button_set:
                switchAttach(R.id.button_set);
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                LinearLayout.LayoutParams lp_s = ((LinearLayout.LayoutParams) new_tab_arrow.getLayoutParams());
                // 9/10 of the width is the centre of the fifth of five tabs, 7/8 when forwarding;
                // e.g. 972 px on a 1080-pixel-wide screen, minus 7 dp.
                lp_s.leftMargin = ScreenUtil.getScreenWidth(mContext) * (MESSAGE_TYPE_TRANSIT == editType?7:9) / (MESSAGE_TYPE_TRANSIT == editType?8:10) - PhoneUtil.dip2px(mContext, 7);
                new_tab_arrow_ll.setVisibility(View.VISIBLE);
                set_rl.setVisibility(View.VISIBLE);
                attach_rl.setVisibility(View.GONE);
                facePanelView.setVisibility(View.GONE);
                break;
            case R.id.new_capture_ll:
                // Ignored while the one-voice hint is showing or uploads are not allowed.
                if (!iskeydown && checkSpace()) {
                    openCapture();
                }
                break;
            case R.id.new_pic_ll:
                if (!iskeydown && checkSpace()) {
                    openGallery();
                }
                break;
            case R.id.new_record_ll:
                if (checkSpace()) {
                    openRecord();
                }
                break;
            case R.id.ispublishCK:
                // Toggles the flag read through isPublic(); the public state shows icon_switch_off
                // and the private one icon_switch_on.
                isPublic = !isPublic;
                if (isPublic) {
                    ispublishCK.setImageResource(R.drawable.icon_switch_off);
                } else {
                    ispublishCK.setImageResource(R.drawable.icon_switch_on);
                }

                break;
            case R.id.location_delete:
                // Clears the location and hides the row; a later result for request 28 can set it
                // again.
                if (location != null) {
                    location = null;
                    locationView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    public void openLocation() {
        Intent mapSelectIntent = new Intent();
        // A fixed location opens MapLocationActivity, otherwise MapSelectActivity; either answers
        // request 28, and the current location is passed in when there is one.
        if (isFixed)
            mapSelectIntent.setClass(mContext, MapLocationActivity.class);
        else
            mapSelectIntent.setClass(mContext, MapSelectActivity.class);

        if (location != null) {
            mapSelectIntent.putExtra("location", location);
        }
        mActivity.startActivityForResult(mapSelectIntent, 28);
    }


    public void setLocation(MLocation location) {
        this.location = location;
    }

    public boolean isAttachEdit() {
        return isAttachEdit;
    }

    public void setAttachEdit(boolean isAttachEdit) {
        this.isAttachEdit = isAttachEdit;
    }

    public void setNoDataNeedClose(boolean noDataNeedClose) {
        this.noDataNeedClose = noDataNeedClose;
    }


    private boolean isFixed = false;

    public void setFixed(boolean fixed) {
        isFixed = fixed;
    }

    @Override
    public void onCapture(String imagePath) {
        // An empty path only reports failure; a path whose file is gone is ignored without a
        // message.
        if (StringUtil.isEmpty(imagePath)) {
            DJToastUtil.showMessage(mContext, getResources().getString(R.string.attach_add_failed));
        } else {
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                // 对原图进行压缩处理
                File tempFile = FileUtil.findUploadPicture(FileUtil.createPictureName());
                ImageUtil.getSmallerImage(imagePath, tempFile);

                FileBean fileUploadBean = new FileBean();
                fileUploadBean.filePath = tempFile.getAbsolutePath();
                fileUploadBean.fileType = 1;
                attachList.add(fileUploadBean);
                showAttach(fileUploadBean);
                isAttachEdit = true;
            }
        }
    }

    @Override
    public void onCapture(List<String> fileList) {
        if(fileList == null){
            if(noDataNeedClose){
                mActivity.finish();
            }
        }else {
            noDataNeedClose = false;
            mActivity.progressShow(getResources().getString(R.string.processing_loading), false);
            if (fileList != null && fileList.size() > 0) {
                isAttachEdit = true;
                List<FileBean> list = new ArrayList<FileBean>();
                // Each path is drawn as a type 1 thumbnail first, and the beans are appended to
                // attachList together after the loop.
                for (String path : fileList) {
                    FileBean fileUploadBean = new FileBean();
                    fileUploadBean.filePath = path;
                    fileUploadBean.fileType = 1;
                    list.add(fileUploadBean);
                    showAttach(fileUploadBean);
                }
                attachList.addAll(list);
            }
            // The progress dialog shown above is hidden here in every non-null case.
            mActivity.progressHide();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Lets ImagePickerUtils start camera and gallery activities through the host, so their
        // results reach the host's onActivityResult, which has to forward them here.
        mActivity.startActivityForResult(intent, requestCode);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks every ancestor not to intercept any gesture that starts in this view, so
        // press-to-talk holds and the thumbnail strip are not taken over by a scrolling parent.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 定义页卡 并存放view
     */
    private List<GridView> mGridViews;// 存放页卡数组

    /**
     * 表情
     */
    private ViewPager mEmotion_viewPager;
    /**
     * Adapter over the face grids; created in initUI after buildViewPager has filled mGridViews.
     */
    private MyPagerAdapter mMyPagerAdapter;
    private View face_delete;
    private LinearLayout dot_ll;
    /**
     * Number of face pages: 1 by default, 2 when the company_key resource equals the value checked
     * in initUI.
     */
    private int mPagerNum = 1;

    /**
     * Inflated emotion1 layouts that first hold each GridView; instantiateItem takes the grid out
     * of its layout before handing it to the pager.
     */
    private ArrayList<ViewGroup> mViews;
    public void initUI() {
        mEmotion_viewPager = (ViewPager) findViewById(R.id.emotion_viewPager);
        face_delete = findViewById(R.id.face_delete);
        dot_ll = (LinearLayout) findViewById(R.id.dot_ll);

        // This must run before buildViewPager and initDots, which both use mPagerNum.
        if (mContext.getResources().getString(R.string.company_key).equals("6816471952741844684")) {
            mPagerNum = 2;
        }

        mGridViews = new ArrayList<GridView>();
        mViews = new ArrayList<ViewGroup>();

        buildViewPager();
        mMyPagerAdapter = new MyPagerAdapter(mGridViews);

        mEmotion_viewPager.setAdapter(mMyPagerAdapter);

        initDots();

        // Highlights the dot at the selected page and resets the others.
        mEmotion_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dot_ll.getChildCount(); i++) {
                    dot_ll.getChildAt(i).setBackgroundResource(position == i ? R.drawable.icon_dot_focused : R.drawable.icon_dot_normal);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Makes the second grid visible when a swipe starts, in case it was hidden.
                if (mPagerNum > 1 && mGridViews != null && mGridViews.get(1) != null && mGridViews.get(1).getVisibility() == View.GONE) {
                    mGridViews.get(1).setVisibility(View.VISIBLE);
                }
            }
        });

        face_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Deletes the single character before the cursor; at position 0 nothing is
                // deleted.
                int index = editText.getSelectionStart();
                if (index - 1 >= 0) {
                    editText.getText().delete(index - 1, index);
                }
            }
        });
    }

    private void initDots() {
        // One 8 dp dot with 3 dp side margins per page; the first one starts highlighted to match
        // page 0.
        dot_ll.removeAllViews();
        for (int i = 0; i < mPagerNum; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(PhoneUtil.dip2px(getContext(), 8), PhoneUtil
                    .dip2px(getContext(), 8));
            params.leftMargin = PhoneUtil.dip2px(getContext(), 3);
            params.rightMargin = PhoneUtil.dip2px(getContext(), 3);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.icon_dot_focused);
            } else {
                dot.setBackgroundResource(R.drawable.icon_dot_normal);
            }
            dot_ll.addView(dot, params);
        }
    }

    // 构建表情页
    public void buildViewPager() {
        // Inflates one emotion1 layout per page and keeps its GridView in mGridViews and the
        // layout in mViews, both at the page index.
        ViewGroup view = null;
        for (int i = 0; i < mPagerNum; i++) {
            view = (ViewGroup) View.inflate(getContext(), R.layout.emotion1, null);

            GridView faceGv = (GridView) view.findViewById(R.id.faceGv);

            mGridViews.add(faceGv);
            mViews.add(view);
        }

        // The first grid is forced visible in case the layout hides it.
        if (mGridViews != null && mGridViews.get(0) != null && mGridViews.get(0).getVisibility() == View.GONE) {
            mGridViews.get(0).setVisibility(View.VISIBLE);
        }

        // With two pages the first shows the two_face set and the second the one_face set; with
        // one page only the one_face set is used.
        if (mPagerNum > 1) {
            GridView firstGv = mGridViews.get(0);
            firstGv.setAdapter(new GridAdapter(mActivity, Expression
                    .two_faceStrs, Expression
                    .two_faceIcons));
            // The tags tell instantiateItem and the item click handler which face set the grid
            // holds.
            firstGv.setTag(0);

            GridView secondGv = mGridViews.get(1);
            secondGv.setTag(1);
            secondGv.setAdapter(new GridAdapter(mActivity, Expression
                    .one_faceStrs, Expression
                    .one_faceIcons));
        } else {
            GridView onlyGv = mGridViews.get(0);
            onlyGv.setAdapter(new GridAdapter(mActivity, Expression
                    .one_faceStrs, Expression
                    .one_faceIcons));
        }

    }

    /**
     * Pages the face grids directly; each GridView object is both the page view and the key
     * returned by instantiateItem.
     */
    public class MyPagerAdapter extends PagerAdapter {

        private List<GridView> mFaceGvs;

        MyPagerAdapter(List<GridView> faceGvs) {
            this.mFaceGvs = faceGvs;
        }

        /**
         * 删除页卡
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the GridView itself, so removing it from the pager leaves it
            // reusable by a later instantiateItem.
            container.removeView((View) object);
        }

        /**
         * 添加页卡
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The click listener is attached anew each time the page is instantiated and inserts
            // the face string at the cursor.
            final GridView faceGv = mFaceGvs.get(position);
            faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid's tag picks the string array that matches its adapter: tag 0 uses
                    // two_faceStrs, tag 1 uses one_faceStrs.
                    if (mPagerNum > 1) {
                        int tag = (int) faceGv.getTag();
                        if (tag == 0) {
                            editText.getText().insert(editText
                                    .getSelectionStart(), Expression
                                    .two_faceStrs[position]);
                        } else if (tag == 1) {
                            editText.getText().insert(editText
                                    .getSelectionStart(), Expression
                                    .one_faceStrs[position]);
                        }
                    } else {
                        editText.getText().insert(editText
                                .getSelectionStart(), Expression
                                .one_faceStrs[position]);
                    }

                }
            });
            // A view can have only one parent, so the grid is taken out of its inflated layout
            // before the pager adds it; without this addView would throw.
            if (mPagerNum > 1) {
                if ((int) faceGv.getTag() == 0) {
                    mViews.get(0).removeView(faceGv);
                } else {
                    mViews.get(1).removeView(faceGv);
                }
            } else {
                mViews.get(0).removeView(faceGv);
            }

            container.addView(faceGv);

            return faceGv;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the very view it added.
            return view == object;
        }

        @Override
        public int getCount() {
            return mFaceGvs.size();
        }

    }

}
