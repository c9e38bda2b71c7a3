/*
 * Builds a share dialog, at the bottom or in the centre, whose grid lists the enabled targets:
 * WeChat friends, WeChat Moments, QQ, QQ Zone, Sina Weibo and copy link. It then runs the share
 * the user picks. Callers set the entity, the visible targets and, if they want, an
 * OnShareItemClick before they open the dialog. Each share method records a channel number, which
 * is passed with the entity to the ShareListenerCallback on success. ShareSDK results come back
 * through the PlatformActionListener, which posts a message to handleMessage for the toast and
 * callback. WeChat success goes through the public callback field to the same listener.
 */
package com.drariren.me.news.utils;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.onekeyshare.OnekeyShare;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.mob.tools.utils.UIHandler;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.ScanCodeMissionActivity;
import com.drariren.me.news.adapter.ShareGridAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * @Description:分享弹框
 */
public class ShareUtiles implements Handler.Callback {

    /**
     * Activity that hosts the dialog and shows toasts; it is null on an instance made by the
     * no-argument constructor.
     */
    private BaseActivity context;
    /**
     * These six switches decide which grid entries initView adds; setShowPlats and resetPlats
     * change only the first five, never showCope.
     */
    private boolean showSinaWeibo = true;// 是否显示新浪微博
    private boolean showQQSpace = true;// 是否显示QQ空间
    private boolean showMicroFriends = true;// 是否显示微信好友
    private boolean showMicroCircle = true;// 是否显示朋友圈
    private boolean showQQFriends = true;// 是否显示QQ好友
    private boolean showCope = true;// 是否显示复制链接
    private int WXshareType = 4;
    /**
     * When false, the WeChat entries still appear, but tapping them only shows a toast telling the
     * user to go through QQ.
     */
    private boolean isWXShare = true;// 是否支持微信转发
    private Platform weibo, qzone, weixinfriend, weixin, tengxunweibo, qq,douban,renren;
    private AlertDialog shareDialog;
    private ImageView imageView;
    private ShareGridAdapter adapter;
    private ArrayList<HashMap<String, Object>> list;
    /**
     * Target of the latest share, passed to shareSuccess: 1 Sina Weibo, 2 QQ Zone, 3 WeChat
     * friends, 4 WeChat Moments, 5 QQ.
     */
    private int channel;

    /**
     * Holds the most recently built instance, or the one that started the latest WeChat share,
     * whose answer WXEntryActivity hands to it; getInstance only creates one when it is still null.
     */
    private static ShareUtiles utiles;

    /**
     * Must be set through setShareEntity before a grid item is tapped, since every share method
     * reads its fields directly.
     */
    private ShareEntity shareEntity;
    /**
     * When non-null, the QQ, Sina and WeChat shares are not started at once; a callback is
     * registered on context, which must then be a ScanCodeMissionActivity, and this listener is
     * told instead.
     */
    private OnShareItemClick onShareItemClick;

    private ShareListenerCallback myShareListener;

    /**
     * Implemented by the caller; the callback it is told about (circle or friend) must later be
     * fired for the share to run.
     */
    public interface OnShareItemClick {
        void onWeiXinCircleClick();

        void onWeiCinfriendClick();
    }

    /**
     * Receives the shared entity and the channel number from the table above, after a share is
     * reported as successful.
     */
    public interface ShareListenerCallback {
        void shareSuccess(ShareEntity shareEntity, int channel);
    }

    /**
     * Returns the instance from the latest two-argument constructor or WeChat share; otherwise it
     * creates a bare one with no context or listener.
     */
    public static ShareUtiles getInstance() {
        if (utiles == null) {
            utiles = new ShareUtiles();
        }
        return utiles;
    }

    public ShareUtiles() {

    }

    /**
     * Registers the new object as the static instance, so getInstance and the WeChat reply reach
     * the newest dialog owner.
     */
    public ShareUtiles(BaseActivity context, ShareListenerCallback callback) {
        this.context = context;
        myShareListener = callback;
        utiles = this;
    }


    /**
     * 显示分享列表
     */
    public void showShareDialog() {
        try {
            // showCope is not part of this check, so when only copy link is enabled the toast
            // shows and no dialog opens.
            if (showMicroCircle || showMicroFriends || showQQFriends
                    || showQQSpace || showSinaWeibo) {
                // The dialog is built anew on each call, so its layout and entries follow the
                // current switches and this method, not an earlier call's.
                if (shareDialog != null && shareDialog.isShowing())
                    shareDialog.dismiss();
                shareDialog = null;

                if (shareDialog == null) {
                    shareDialog = new AlertDialog.Builder(context).create();
                    Window window = shareDialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.mystyle);

                    // The custom layout is installed after show(), because show builds the
                    // AlertDialog's own content view, which would otherwise replace it.
                    shareDialog.show();
                    Display display = context.getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
                    // Stretches the dialog to the full display width so the bottom sheet spans the
                    // screen.
                    lp.width = display.getWidth();
                    shareDialog.getWindow().setAttributes(lp);
                    shareDialog.getWindow().setContentView(R.layout.share_item);

                    initView();
                } else {
                    shareDialog.show();
                }
            } else {
                context.showToast("没有提供可用分享平台");
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }

    }

    /**
     * 显示热门分享列表
     */
    public void showHotShareDialog() {
        // Same as showShareDialog but centred, with the hot layout and no width change; it shares
        // the shareDialog field with that method, and builds it anew on each call too.
        try {
            if (showMicroCircle || showMicroFriends || showQQFriends
                    || showQQSpace || showSinaWeibo) {
                if (shareDialog != null && shareDialog.isShowing())
                    shareDialog.dismiss();
                shareDialog = null;

                if (shareDialog == null) {
                    shareDialog = new AlertDialog.Builder(context).create();
                    Window window = shareDialog.getWindow();
                    window.setGravity(Gravity.CENTER);

                    shareDialog.show();
                    shareDialog.getWindow().setContentView(R.layout.share_hot_item);

                    initView();
                } else {
                    shareDialog.show();
                }
            } else {
                // Shown when all five platform switches are off, matching the condition of
                // showShareDialog.
                context.showToast("没有提供可用分享平台");
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }

    }

    /**
     * Fills the grid of the freshly built dialog; it must run after setContentView, because the
     * grid and cancel views are looked up in the dialog's window.
     */
    private void initView() {
        list = new ArrayList<HashMap<String, Object>>();
        GridView gridView = (GridView) shareDialog.getWindow()
                .findViewById(R.id.gridview);
        adapter = new ShareGridAdapter(gridView, list, R.layout.share_item_01);

        gridView.setAdapter(adapter);
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.item_duang_show2);

        LayoutAnimationController controller = new LayoutAnimationController(
                animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // 每一个item间隔0.3f出现
        controller.setDelay(0.3f);
        gridView.setLayoutAnimation(controller);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The "id" value picks the action, not the position, so entries that are hidden do
                // not shift the mapping; for example, with WeChat hidden, position 0 holds id 3
                // and runs QQShare.
                int shareID = (int) list.get(position).get("id");
                switch (shareID) {
                    case 1:
                        if (isWXShare) {
                            wechatShare();
                        } else {
                            context.showToast("先分享到QQ，再从QQ转发到微信好友");
                        }
                        break;
                    case 2:
                        if (isWXShare) {
                            wechatMomentsShare();
                        } else {
                            context.showToast("先分享到QQ，再从QQ转发到微信朋友圈");
                        }
                        break;
                    case 3:
                        QQShare();
                        break;
                    case 4:
                        QQZoneShare();
                        break;
                    case 5:
                        sinaShare();
                        break;
                    case 6:
                        copeUrl(context);
                        break;

                    default:
                        break;
                }
            }
        });
        // The entries are added in a fixed order, so the grid always shows WeChat, Moments, QQ, QQ
        // Zone, Weibo and then copy link, skipping the ones that are switched off.
        if (showMicroFriends) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", 1);
            map.put("name", "微信好友");
            map.put("img", R.drawable.logo_wechat);
            list.add(map);
        }
        if (showMicroCircle) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", 2);
            map.put("name", "朋友圈");
            map.put("img", R.drawable.logo_wechatmoments);
            list.add(map);
        }

        if (showQQFriends) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", 3);
            map.put("name", "QQ好友");
            map.put("img", R.drawable.logo_qq);
            list.add(map);
        }
        if (showQQSpace) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", 4);
            map.put("name", "QQ空间");
            map.put("img", R.drawable.logo_qzone);
            list.add(map);
        }

        if (showSinaWeibo) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", 5);
            map.put("name", "新浪微博");
            map.put("img", R.drawable.logo_sina);
            list.add(map);
        }

        if (showCope) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", 6);
            map.put("name", "复制链接");
            map.put("img", R.drawable.logo_cope_link);
            list.add(map);
        }

        // Fewer than four entries fill the row; for example, three entries give three columns.
        // With four or more, the column count from the layout stays.
        if (list.size() < 4) {
            gridView.setNumColumns(list.size());
        }

        // The list is filled after the adapter was created, so refresh is needed for the grid to
        // show the entries.
        adapter.refresh(list);
        shareDialog.getWindow().findViewById(R.id.quxiao)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareDialog.dismiss();
                    }
                });

    }

    /**
     * 实现文本复制功能
     *
     * @param content
     */
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Trims the text before it goes to the clipboard; there is nothing to copy before the link came.
        if (content == null) {
            return;
        }
        // The toast only shows once the text has been set; null content returns with no toast.
        cmb.setText(content.trim());
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 微信好友分享
     */
    public void wechatShare() {
        // Takes the static slot so that the WeChat reply reaches this instance and its channel and
        // listener.
        utiles = this;
        context.showToast("正在启动微信中...");
        // Without an item listener the share starts at once; otherwise it waits for
        // ScanCodeMissionActivity to fire the circle callback, and the listener's circle method is
        // called for both WeChat targets.
        if (onShareItemClick == null) {
            WXShare.getInstance().startShare(context, shareEntity, 2);
            channel = 3;
        } else {
            // If context is not a ScanCodeMissionActivity, the cast throws and the exception is
            // only logged, so nothing is shared.
            try {
                ((ScanCodeMissionActivity) context)
                        .setCircleCallback(new ScanCodeMissionActivity.CircleCallback() {
                            @Override
                            public void callback() {
                                WXShare.getInstance().startShare(context, shareEntity, 2);
                                channel = 3;
                            }
                        });
                onShareItemClick.onWeiXinCircleClick();
            } catch (Exception e) {
                KJLoger.exception(e);
            }
        }
    }

    /**
     * 微信朋友圈分享
     */
    public void wechatMomentsShare() {
        utiles = this;
        context.showToast("正在启动微信中...");
        if (onShareItemClick == null) {
            // Same flow as wechatShare, with mode 1 passed to WXShare and channel 4 recorded.
            WXShare.getInstance().startShare(context, shareEntity, 1);
            channel = 4;
        } else {
            try {
                ((ScanCodeMissionActivity) context)
                        .setCircleCallback(new ScanCodeMissionActivity.CircleCallback() {
                            @Override
                            public void callback() {
                                WXShare.getInstance().startShare(context, shareEntity, 1);
                                channel = 4;
                            }
                        });

                onShareItemClick.onWeiXinCircleClick();
            } catch (Exception e) {
                KJLoger.exception(e);
            }
        }
    }

    /**
     * QQ好友分享
     */
    public void QQShare() {
        context.showToast("正在启动QQ...");
        try {
            // The direct branch sends title, text, link and image URL, while the deferred branch
            // sends only shareEntity.imageurl, as an image path.
            if (onShareItemClick == null) {
                qq = ShareSDK.getPlatform(context, QQ.NAME);
                QQ.ShareParams shareParams = new QQ.ShareParams();
                shareParams.setTitle(shareEntity.title);
                shareParams.setText(shareEntity.msg);
                shareParams.setTitleUrl(shareEntity.url);
                shareParams.setImageUrl(shareEntity.imageurl);
                channel = 5;
                // The shared listener routes the QQ result to handleMessage, where channel 5 goes
                // to shareSuccess.
                qq.setPlatformActionListener(listener);
                qq.share(shareParams);
            } else {
                ((ScanCodeMissionActivity) context)
                        .setFriendCallback(new ScanCodeMissionActivity.FriendCallback() {
                            @Override
                            public void callback() {
                                qq = ShareSDK.getPlatform(context, QQ.NAME);
                                QQ.ShareParams shareParams = new QQ.ShareParams();
                                shareParams.setImagePath(shareEntity.imageurl);
                                channel = 5;
                                qq.setPlatformActionListener(listener);
                                qq.share(shareParams);
                            }
                        });
                onShareItemClick.onWeiCinfriendClick();
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * QQ空间分享
     */
    public void QQZoneShare() {
        try {
            // Unlike QQ and Sina, QQ Zone always shares at once and ignores onShareItemClick.
            context.showToast("正在启动QQ空间...");

            qzone = ShareSDK.getPlatform(context, QZone.NAME);
            QZone.ShareParams shareParams = new QZone.ShareParams();
            shareParams.setTitle(shareEntity.title);
            shareParams.setTitleUrl(shareEntity.url);
            shareParams.setText(shareEntity.msg);
            shareParams.setImageUrl(shareEntity.imageurl);
            // The entity's url is used as the title link, the content link and the site link.
            shareParams.setUrl(shareEntity.url);
            shareParams.setSite("推猫");
            shareParams.setSiteUrl(shareEntity.url);
            channel = 2;
            KJLoger.debug("88878878", "sh=" + shareParams);
            qzone.setPlatformActionListener(listener);
            qzone.share(shareParams);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * 新浪弹框分享
     */
    public void sinaShare() {
        context.showToast("分享中...",Toast.LENGTH_SHORT);
        // Set before the branch, so channel becomes 1 even when the share waits for the friend
        // callback.
        channel = 1;
        try {
            if (onShareItemClick == null) {
                final OnekeyShare oks = new OnekeyShare();
                // 指定使用新浪微博分享
                oks.setPlatform(SinaWeibo.NAME);
                oks.disableSSOWhenAuthorize();
                oks.setTitle(shareEntity.title);
                // The post text joins title and link with a comma; for example, title "A" and url
                // "u" give "A,u".
                oks.setText(shareEntity.title + "," + shareEntity.url);
                oks.setImageUrl(shareEntity.imageurl);
                oks.setSilent(false);
                oks.setCallback(listener);
                oks.show(context);
            } else {
                ((ScanCodeMissionActivity) context)
                        .setFriendCallback(new ScanCodeMissionActivity.FriendCallback() {
                            @Override
                            public void callback() {
                                final OnekeyShare oks = new OnekeyShare();
                                // 指定使用新浪微博分享
                                oks.setPlatform(SinaWeibo.NAME);
                                oks.disableSSOWhenAuthorize();
                                oks.setTitle(shareEntity.title);
                                oks.setText(shareEntity.title + ","
                                        + shareEntity.url);
                                oks.setImagePath(shareEntity.imageurl);
                                oks.setSilent(false);
                                oks.setCallback(listener);
                                oks.show(context);
                            }
                        });
                onShareItemClick.onWeiCinfriendClick();
            }

        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }


    public void copeUrl(Context context) {
        copy(shareEntity.url, context);
    }

    public void closeDialog() {
        if (shareDialog != null && shareDialog.isShowing())
            shareDialog.dismiss();
    }

    /**
     * Each callback builds a Message whose what is 1 for success, 2 for failure or 3 for cancel,
     * and hands it to handleMessage of this instance through UIHandler.
     */
    private PlatformActionListener listener = new PlatformActionListener() {

        public void onError(Platform platform, int action, Throwable throwable) {
            // 失败的回调，platform:平台对象，action:表示当前的动作，throwable:异常信息
            Message msg = new Message();
            msg.what = 2;

            // A Sina Weibo failure starts a new authorization and sets isReauthorizing, so that the next
            // Sina completion retries the share instead of counting as a success.
            if (platform.getName().equals(SinaWeibo.NAME)) {
                try {
                    // 新浪微博授权失效时重新授权
                    weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
                    weibo.authorize();
                    isReauthorizing = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // msg.obj carries the text that handleMessage shows as the failure toast.
                msg.obj = "新浪微博授权失效！";
            } else {
                msg.obj = "分享失败";
            }
            // 分享失败的消息
            KJLoger.debug("失败原因：" + throwable.getMessage());
            UIHandler.sendMessage(msg, ShareUtiles.this);
        }

        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            // 分享成功的回调
            Message msg = new Message();
            msg.what = 1;
            // 分享成功的消息
            // 获取平台名字
            msg.obj = platform.getName();
            UIHandler.sendMessage(msg, ShareUtiles.this);
        }

        public void onCancel(Platform platform, int action) {
            // 取消的回调,platform:平台对象，action:表示当前的动作
            Message msg = new Message();
            msg.what = 3;
            // 分享取消的消息
            UIHandler.sendMessage(msg, ShareUtiles.this);
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case 1:
                // 成功的Toast提示，新浪微博重新授权成功后再次分享
                if ("SinaWeibo".equals(msg.obj)) {
                    // A completion while isReauthorizing is set is taken as the end of the new
                    // authorization: it clears the flag and calls sinaShare again instead of
                    // calling shareSuccess.
                    if (isReauthorizing) {
                        isReauthorizing = false;
                        context.showToast("授权成功！", Toast.LENGTH_SHORT);
                        sinaShare();
                    } else {
                        context.showToast("分享成功！", Toast.LENGTH_SHORT);
                        if (myShareListener != null)
                            myShareListener.shareSuccess(shareEntity, channel);
                    }
                } else {
                    context.showToast("分享成功！", Toast.LENGTH_SHORT);
                    if (myShareListener != null)
                        myShareListener.shareSuccess(shareEntity, channel);
                }
                break;
            case 2:
                // 失败的Toast提示
                context.showToast("" + msg.obj, Toast.LENGTH_SHORT);
                break;
            case 3:
                // 取消的Toast提示
                context.showToast("分享取消！", Toast.LENGTH_SHORT);

                break;
        }
        // Always returns false, whatever message was handled.
        return result;
    }

    /**
     * The arguments are in the order Sina, QQ Zone, WeChat friends, WeChat Moments, QQ; showCope
     * is left unchanged.
     */
    public void setShowPlats(boolean sina, boolean qqSpace, boolean msgFriend,
                             boolean msgCircle, boolean qqFriend) {
        showSinaWeibo = sina;
        showQQSpace = qqSpace;
        showMicroFriends = msgFriend;
        showMicroCircle = msgCircle;
        showQQFriends = qqFriend;
    }

    public void setShowMicroCircle(boolean isOk) {
        this.showMicroCircle = isOk;
    }

    public void setShowMicroFriends(boolean isOk) {
        this.showMicroFriends = isOk;
    }

    public void setShowQQFriends(boolean isOk) {
        this.showQQFriends = isOk;
    }

    public void setShowQQSpace(boolean isOk) {
        this.showQQSpace = isOk;
    }

    public void setShowSinaWeibo(boolean isOk) {
        this.showSinaWeibo = isOk;
    }

    public void setShowCope(boolean isOk) {
        this.showCope = isOk;
    }

    public void setWXShareType(int type) {
        this.WXshareType = type;
    }

    /**
     * Passing null switches QQ, Sina and WeChat back to sharing at once.
     */
    public void setOnShareItemClick(OnShareItemClick onShareItemClick) {
        this.onShareItemClick = onShareItemClick;
    }

    public void setShowWXShare(boolean isShare) {
        this.isWXShare = isShare;
    }

    /**
     * Turns all five platforms back on; showCope and isWXShare keep their values.
     */
    public void resetPlats() {
        showSinaWeibo = true;
        showQQSpace = true;
        showMicroFriends = true;
        showMicroCircle = true;
        showQQFriends = true;
    }

    /**
     * Set only by onError for Sina Weibo, and cleared by the next Sina completion in
     * handleMessage.
     */
    private boolean isReauthorizing = false;

    public void setShareEntity(ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
    }

    /**
     * 微信分享成功回调
     */
    public WXEntryActivity.shareCallback callback = new WXEntryActivity.shareCallback() {
        @Override
        public void shareSuccess(int isSuccess) {
            // Only a result of exactly 1 counts as success; the channel is 3 or 4, as set by the
            // latest WeChat share method.
            if (isSuccess == 1 && myShareListener != null) {
                myShareListener.shareSuccess(shareEntity, channel);
            }
        }
    };

}
