/*
 * Customer-facing screen shown on a second display. onCreate sizes the layout, loads the
 * "DoubleScreenSetting" preferences and starts either a photo carousel with optional background
 * voice or a looping video. updateSaleInfo then takes the main screen's order list, replaces the
 * rows, member fields and totals, and switches the right side between the last item's picture and
 * the carousel or video. PageCycleThread and pageHandler share the carousel fields and the running
 * flag. updateSaleInfo needs the views and preferences that onCreate sets, so it must run after
 * the presentation is shown.
 */
package com.taltetro.cloud.pos;

import android.app.Presentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltetro.cloud.pos.customview.CustomVideoView;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.model.TradeInfo;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.rpos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SecondPresentation extends Presentation {
    static final String TAG = SecondPresentation.class.getSimpleName();
    private ListView saleFlowList;// 显示下单信息的列表
    private double totalMoney;// 合计金额
    private int totalCount;// 合计份数
    private SaleItemAdapter saleAdapter;
    /**
     * This is the same list instance given to saleAdapter in onCreate. updateSaleInfo clears and
     * refills it in place instead of creating a new one.
     */
    private ArrayList saleItems;
    private TextView memberCodeText;// 会员编号控件
    private TextView memberNameText;// 会员名称控件
    private TextView memberScoreText;// 会员积分控件
    private View saleInfoLayout;// 下单信息组件
    private TextView totalCountText;// 合计份数控件
    private TextView totalMoneyText;// 合计金额控件
    private Context context;// 外部上下文

    ViewPager photoPager;// 轮播组件
    private View photoLayout;// 轮播图外层容器布局
    private ImageView dishImage;// 菜品图

    /**
     * Holds the carousel's ImageViews in page order. PresentationPageHandler pairs index i here
     * with dot i in dotLayout.
     */
    List photoViews;// 轮播图数据集
    private ViewPagerAdapter photoAdapter;// 轮播图适配器
    /**
     * Milliseconds each photo stays before the next page. It is read from preferences only when
     * photos load, with a default of 2000.
     */
    int pictureShowTime;// 轮播图展示时间

    LinearLayout dotLayout;// 轮播圆点布局
    /**
     * Null until onCreate, and updateSaleInfo reads it without a check.
     */
    SharedPreferences preferences;// 第二屏展示的设置存储

    private View videoLayout;// 视频外层容器布局
    CustomVideoView videoView;// 后台播放视频
    /**
     * Assigned by VoiceLoader on its worker thread, and stopped and cleared by onStop. It is null
     * in video mode or when no voice file exists.
     */
    MediaPlayer voicePlayer;// 后台播放语音

    private TextView advertiseText;// 广告词控件

    /**
     * Volatile because onStop writes it on the UI thread while PageCycleThread reads it in its
     * loop. loadBannerPhotos sets it to true.
     */
    volatile boolean running;// 页面滑动开关
    private int presentationWidth;// 展示界面宽度
    private int presentationHeight;// 展示界面高度

    /**
     * Created while the presentation is constructed, so it is bound to that thread's Looper. Each
     * message's arg1 is a carousel page index.
     */
    Handler pageHandler = new PresentationPageHandler(this);// 控制第二屏轮播图滑动的handler

    /**
     * 系统分屏
     */
    public SecondPresentation(Context outerContext, Display display, int pWidth,
                              int pHeight) {
        super(outerContext, display);
        context = outerContext;
        // Only the width is scaled: a pWidth of 1920 gives (int) 1785.6 = 1785, while the height
        // is kept. onCreate applies both to the main layout.
        presentationWidth = (int) (pWidth * 0.93f);
        presentationHeight = pHeight;
        LogUtil.info(TAG + "--->create SecondPresentation--" + "mWidth="
                + presentationWidth + ",mHeight=" + presentationHeight);
    }

    /**
     * 加载轮播图
     */
    private void loadBannerPhotos() {// 加载本地图片
        // Set before any file is checked, so it is true even when no photo exists and no page
        // thread starts.
        running = true;
        // The stored set gives no fixed order, so the carousel shows pages in whatever order the
        // set iterates.
        Set<String> photoPathsSet = preferences.getStringSet("bannerPhotoPaths", null);
        if (photoPathsSet != null) {
            Iterator<String> iterator = photoPathsSet.iterator();
            List<String> photoUris = new ArrayList<>();
            String photoPath;
            while (iterator.hasNext()) {
                photoPath = iterator.next();
                LogUtil.info(TAG + " photoPath=" + photoPath);
                String uri = "file://" + photoPath;
                File file = new File(photoPath);
                boolean isFileExist = file.exists();
                LogUtil.info(TAG + " videoPath:file.exist=" + isFileExist);
                if (isFileExist) {
                    photoUris.add(uri);
                }
            }
            if (photoUris.size() != 0) {
                for (int i = 0; i < photoUris.size(); i++) {
                    // One page and one dot are built per existing file, and the first dot starts
                    // selected to match page 0.
                    View view = LayoutInflater.from(context).inflate(R.layout.view_second_presentation_image_layout, null);
                    ImageView imageView = (ImageView) view.findViewById(R.id.imageView_second_presentation);
                    Uri uri = Uri.parse(photoUris.get(i));
                    if (uri != null) {
                        imageView.setImageURI(uri);
                    }
                    if (imageView != null) {
                        photoViews.add(imageView);
                    }
                    ImageView dot = new ImageView(context);
                    if (i == 0) {
                        dot.setImageResource(R.drawable.selecteddot);
                    } else {
                        dot.setImageResource(R.drawable.unselecteddot);
                    }
                    dotLayout.addView(dot, i);
                    LogUtil.info(TAG + " 图片位置：i=" + i);
                }
                // Reached only when at least one file exists. pictureShowTime is read before
                // start, so the thread sees it.
                photoAdapter = new ViewPagerAdapter(photoViews);
                photoPager.setAdapter(photoAdapter);
                pictureShowTime = preferences.getInt("pictureShowTime", 2000);
                PageCycleThread pageThread = new PageCycleThread(this);
                pageThread.start();
            }
        }
    }

    /**
     * 更新下单信息
     *
     * @param sourceList 客显主界面下单控件中的数据集
     * @param gcust      会员控件标识：code为空说明未查询到或抹去会员
     * @param lastpostn  商品项最后一行的位置
     */
    public final void updateSaleInfo(ArrayList sourceList, TradeInfo gcust, int lastpostn) {
        // With isShowSaleInfo off, which is its default, the call changes nothing, including the
        // list, totals and layouts.
        if (preferences.getBoolean("isShowSaleInfo", false)) {
            // A null member clears all three member fields. A bill with no member (no memberName)
            // also blanks the score line.
            if (gcust != null) {
                memberCodeText.setText(gcust.memberCode);
                memberNameText.setText(gcust.memberName);
                memberScoreText.setText(gcust.accountScore + "");
                if (TextUtils.isEmpty(gcust.memberName)) {// 清空会员积分的显示
                    memberScoreText.setText("");
                }
            } else {
                memberCodeText.setText("");
                memberNameText.setText("");
                memberScoreText.setText("");
            }
            // Rows and totals are reset before the copy, so each call shows exactly sourceList and
            // never adds to an earlier call.
            saleItems.clear();// 清空该页面的数据
            totalCount = 0;
            totalMoney = 0D;
            // The dish picture is the default. The carousel or video comes back below only when
            // the order list is empty.
            photoLayout.setVisibility(View.GONE);// 轮播图
            videoLayout.setVisibility(View.GONE);// 视频
            dishImage.setVisibility(View.VISIBLE);// 菜品图
            saleItems.addAll(sourceList);
            if (sourceList.size() != 0) {// 该行为显示该商品对应的图片
                saleInfoLayout.setVisibility(View.VISIBLE);
                // When sourceList is non-empty, lastpostn must be a valid index into it. An item
                // with no picture (null or empty pic) leaves the dish image empty.
                String picUrl = ((SaleFlow) sourceList.get(lastpostn)).pic;// 取出商品对应的图片地址
                // Every "ResizeM" in the address becomes "ResizeL", so img/ResizeM/1.jpg becomes
                // img/ResizeL/1.jpg.
                if (picUrl != null && picUrl.contains("ResizeM")) {// 地址替换为原图显示
                    picUrl = picUrl.replace("ResizeM", "ResizeL");
                }
                // An address without "http" gets serverUrl in front, so /img/1.jpg becomes
                // serverUrl followed by /img/1.jpg. A null or empty address reaches ImageLoader
                // unchanged.
                if (!TextUtils.isEmpty(picUrl) && !picUrl.contains("http")) {// 未补全路径应添加前缀
                    ApplicationExt applicationExt = (ApplicationExt) context.getApplicationContext();
                    picUrl = applicationExt.serverUrl + picUrl;
                }
                saleFlowList.setSelection(lastpostn);// 滚动条滚动到底部
                ImageLoader.getInstance().displayImage(picUrl, dishImage);
            } else {
                saleInfoLayout.setVisibility(View.GONE);
            }
            // Both checks need an empty list, so an open order always keeps the dish picture in
            // front of the carousel and video.
            if (preferences.getString("playContent", "").equals("photo")
                    && sourceList.size() == 0) {
                photoLayout.setVisibility(View.VISIBLE);
                dishImage.setVisibility(View.GONE);
            }
            if (preferences.getString("playContent", "").equals("video")
                    && sourceList.size() == 0) {
                videoLayout.setVisibility(View.VISIBLE);
                dishImage.setVisibility(View.GONE);
            }
            saleAdapter.notifyDataSetChanged();// 刷新列表
            for (int i = 0; i < saleItems.size(); i++) {
                SaleFlow flow = (SaleFlow) saleItems.get(i);
                // Rows with type 3 are listed but left out of both totals. For example, amount
                // 10.0 with flavorAddAmount 2.5 and qty 1, plus amount 5.0 with qty 2, give money
                // 17.5 and count 3.
                if (flow.type != 3) {
                    totalMoney += flow.amount + flow.flavorAddAmount;
                    totalCount += flow.qty;
                }
            }
            totalMoney = CommonUtils.roundDecimal(totalMoney, 2);// 四舍五入为double类型，保留两位小数
            totalCountText.setText(context.getString(R.string.totalCount, totalCount));
            totalMoneyText.setText(context.getString(R.string.totalMoney, totalMoney));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_presentation);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ll_secondpresentation_layout);
        ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
        layoutParams.width = presentationWidth;
        layoutParams.height = presentationHeight;
        mainLayout.setLayoutParams(layoutParams);
        getWindow().getDecorView().setBackgroundResource(R.drawable.ic_posmain_bg);
        // Every later preference read in this class, including updateSaleInfo and VoiceLoader,
        // depends on this assignment.
        preferences = context.getSharedPreferences("DoubleScreenSetting", Context.MODE_PRIVATE);

        saleInfoLayout = findViewById(R.id.ll_secondpresentation_saleInfo);// 下单信息布局
        memberCodeText = (TextView) findViewById(R.id.textView_second_presentation_memberCode);// 会员编号
        memberNameText = (TextView) findViewById(R.id.textView_second_presentation_memberName);// 会员名字
        memberScoreText = (TextView) findViewById(R.id.textView_second_presentation_memberScore);// 会员积分
        saleFlowList = (ListView) findViewById(R.id.listView_secondpresentation_saleflow);// 商品数据列表
        totalCountText = (TextView) findViewById(R.id.textView_secondpresentation_totalCount);// 合计件数
        totalMoneyText = (TextView) findViewById(R.id.textView_secondpresentation_totalMoney);// 合计金额

        photoLayout = findViewById(R.id.ll_secondpresentation_right_photo);// 轮播图布局
        dishImage = (ImageView) findViewById(R.id.imageView_second_presentation_dish);// 菜品图片布局
        photoPager = (ViewPager) findViewById(R.id.vp_secondpresentation_pic);
        photoViews = new ArrayList();// 轮播图集合
        dotLayout = (LinearLayout) findViewById(R.id.ll_secondpresentation_dot);// 轮播圆点布局

        videoLayout = findViewById(R.id.ll_secondpresentation_right_video);// 视频
        videoView = (CustomVideoView) findViewById(R.id.cvv_secondpresentation_video);

        advertiseText = (TextView) findViewById(R.id.tv_secondpresentation_advertise);// 广告语
        String advertise = preferences.getString("advertise", "");
        if (TextUtils.isEmpty(advertise)) {
            advertiseText.setText("欢迎光临！");// 欢迎光临
        } else {
            advertiseText.setText(advertise);
        }
        saleItems = new ArrayList();
        saleAdapter = new SaleItemAdapter(context, saleItems);// 显示商品适配器
        saleFlowList.setAdapter(saleAdapter);
        totalCountText.setText(context.getString(R.string.totalCount, totalCount));
        totalMoneyText.setText(context.getString(R.string.totalMoney, totalMoney));
        // saleItems was just created empty, so this always hides the sale section. Only
        // updateSaleInfo shows it.
        if (preferences.getBoolean("isShowSaleInfo", false) && saleItems.size() != 0) {// 显示下单信息
            saleInfoLayout.setVisibility(View.VISIBLE);
        } else {
            saleInfoLayout.setVisibility(View.GONE);
        }
        // playContent picks one mode. Any other value leaves both layouts as the layout file sets
        // them and starts nothing.
        if (preferences.getString("playContent", "").equals("photo")) {// 图片
            photoLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            loadBannerPhotos();
            // Voice is loaded only in photo mode, on its own thread. Video mode plays no separate
            // voice.
            new Thread(new VoiceLoader(this)).start();// 加载语音
        } else if (preferences.getString("playContent", "").equals("video")) {// 视频
            photoLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            String videoPath = preferences.getString("videoPath", "");
            File file = new File(videoPath);
            boolean isFileExist = file.exists();
            LogUtil.info(TAG + " videoPath:file.exist=" + isFileExist);
            // The video starts only for a non-empty path to an existing file. Otherwise the video
            // area is shown with nothing playing.
            if (!TextUtils.isEmpty(videoPath) && isFileExist) {
                LogUtil.info(TAG + " videoPath=" + videoPath);
                // The drawing cache is off for the first playback, and VideoCompletionListener
                // turns it on when the clip ends.
                videoView.setDrawingCacheEnabled(false);
                videoView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                videoView.setVideoUri(Uri.parse(videoPath));
                videoView.startVideo();// 开始播放视频
                videoView.setPreparedListener(new VideoPreparedListener(this));
                videoView.setCompletionListener(new VideoCompletionListener(this, videoPath));
            }
        }
    }

    @Override
    protected void onStop() {
        // Called in every mode, since videoView is looked up in onCreate whatever playContent is.
        videoView.stopVideo();
        if (voicePlayer != null) {
            voicePlayer.stop();
            voicePlayer.release();
            voicePlayer = null;
        }
        // PageCycleThread reads this flag before each sleep, so it exits at its next check. A page
        // change already waiting out its sleep may still be posted once.
        running = false;
        super.onStop();
    }
}
