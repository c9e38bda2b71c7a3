/*
 * Lets the user choose which news channels belong to their own list and which stay in the
 * remaining list, shows the two lists as grids, and saves the choice to the server. initWidget
 * seeds the user list with two fixed channels, asks the server for the rest under request code
 * 1113, and starts in browse mode, where tapping a user channel returns its position with result
 * 103 and closes the screen. The edit button switches to edit mode, where a tapped channel moves
 * to the other grid behind an animated bitmap copy, and isMove blocks further taps while that
 * animation runs. Pressing the button again posts the user's order under request code 1114.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.channel.ChannelItem;
import com.drariren.me.news.widget.channel.DragAdapter;
import com.drariren.me.news.widget.channel.DragGrid;
import com.drariren.me.news.widget.channel.OtherAdapter;
import com.drariren.me.news.widget.channel.OtherGridView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class MyChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private DragGrid userGridView = null;

    OtherAdapter otherAdapter;
    private Button editButton = null;

    /** 其它栏目的GRIDVIEW */
    private OtherGridView otherGridView = null;

    /**
     * initData replaces both lists before handing them to the adapters, so the lists the adapters
     * receive are the ones filled in initWidget and doGetDatas.
     */
    ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();

    ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();

    DragAdapter userAdapter;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_my_channel);
    }

    @Override
    public void initData() {
        super.initData();
        userChannelList = new ArrayList<ChannelItem>();
        otherChannelList = new ArrayList<ChannelItem>();
        userAdapter = new DragAdapter(this, userChannelList); //用户当前栏目适配器
        otherAdapter = new OtherAdapter(this, otherChannelList); //其它栏目适配器
    }

    @Override
    public void initWidget() {
        super.initWidget();
        userGridView = (DragGrid) findViewById(R.id.userGridView);
        otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
        editButton = (Button) findViewById(R.id.edit_able);
        // The tag holds the mode: false is browse mode, true is edit mode; widgetClick reads it to
        // decide between entering edit mode and saving.
        editButton.setTag(false);
        editButton.setOnClickListener(this);
        userGridView.setAdapter(userAdapter);
        otherGridView.setAdapter(otherAdapter);
        setTitleText("我的频道");
        // These two channels always occupy positions 0 and 1: onItemClick refuses to move them,
        // and updateMyChannel leaves them out of sort_ids.
        userChannelList.add(new ChannelItem(1, "推荐", 1, 1));
        userChannelList.add(new ChannelItem(2, "地区", 2, 1));
        // The request is asynchronous, so the grids first show only the two fixed channels until
        // doGetDatas appends the server's lists.
        queryData();
        changeButtonStatus();
    }

    @Override
    protected void onHttpStart(int httpCode) {
        super.onHttpStart(httpCode);
        // The button stays disabled while any request is running, so the user can neither save nor
        // switch modes mid-request; onHttpFinish enables it again.
        editButton.setClickable(false);
        editButton.setEnabled(false);
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        editButton.setClickable(true);
        editButton.setEnabled(true);
    }

    /**
     * Sends uid and token; if putting them fails the error is only logged and the post still goes
     * out. Code 1113 routes the reply to doGetDatas.
     */
    private void queryData() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "hotspot/mychannel", 1113);
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        switch (httpCode) {
            case 1113:
                doGetDatas(response);
                break;
            case 1114:
                doSubmitData(response);
                break;
            default:
                break;
        }
    }

    /**
     * On status 1 the result is set to 103 without an Intent, so the caller gets no "pid" extra;
     * in both cases the server's msg is shown and the screen stays open.
     */
    private void doSubmitData(JSONObject response) {
        try {
            if (response.optInt("status", 0) == 1) {
                setResult(103);
                showToast(response.optString("msg", ""));
            } else {
                showToast(response.optString("msg", ""));
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * Only status 1 changes anything. Each array is parsed in its own try, so a missing my_sort
     * does not stop other_sort from loading, and both adapters are refreshed afterwards. A missing
     * sort_id becomes 0 and a missing sort_name becomes "".
     */
    private void doGetDatas(JSONObject response) {
        try {
            if (response.optInt("status", 0) == 1) {
                try {
                    JSONArray my_sort = response.optJSONObject("data").optJSONArray("my_sort");
                    int count = my_sort.length();
                    for (int i=0;i<count;i++){
                        JSONObject myJson = my_sort.optJSONObject(i);
                        // The third argument starts at 3 (i + 3) so it continues after the fixed
                        // channels' 1 and 2, and the last argument is 1 for user channels; other
                        // channels below get 1, 2, 3… and 0.
                        userChannelList.add(new ChannelItem(myJson.optInt("sort_id", 0), myJson.optString("sort_name", ""), (i+3), 1));
                    }

                } catch (Exception e) {
                    KJLoger.exception(e);
                }
                try {
                    JSONArray other_sort = response.optJSONObject("data").optJSONArray("other_sort");
                    int count = other_sort.length();
                    for (int i=0;i<count;i++){
                        JSONObject otherJson = other_sort.optJSONObject(i);
                        otherChannelList.add(new ChannelItem(otherJson.optInt("sort_id", 0), otherJson.optString("sort_name", ""), (i+1), 0));
                    }
                } catch (Exception e) {
                    KJLoger.exception(e);
                }
                userAdapter.notifyDataSetChanged();
                otherAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * Set true when a move animation starts and false when it ends; onItemClick ignores every tap
     * while it is true.
     */
    boolean isMove = false;

    /**
     * 点击ITEM移动动画
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
        if (isMove)
            return;
        switch (parent.getId()) {
            case R.id.userGridView:
                // position为 0，1 的不可以进行任何操作
                if (position != 0 && position != 1) {
                    // 获得当前需要移动的ITEM
                    final ImageView moveImageView = getView(view);
                    if (moveImageView != null) {
                        TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                        // The start point is read from the tapped item's text view before the item
                        // is removed, giving the window coordinates the copy flies from.
                        final int[] startLocation = new int[2];
                        newTextView.getLocationInWindow(startLocation);
                        final ChannelItem channel = ((DragAdapter) parent.getAdapter()).getItem(position);// 获取点击的频道内容
                        // The target adapter gets false before the channel is appended, and
                        // MoveAnim's end handler passes true and refreshes once the flying copy
                        // has landed.
                        otherAdapter.setVisible(false);
                        //添加到最后一个
                        otherAdapter.addItem(channel);
                        // The 50 ms delay lets the other grid lay out the appended item before its
                        // last visible child is measured as the end point. If that lookup throws,
                        // the exception is swallowed and neither the animation nor the removal
                        // happens.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {

                                    int[] endLocation = new int[2];
                                    // 获得终点的坐标
                                    otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                    MoveAnim(moveImageView, startLocation, endLocation, channel, userGridView);
                                    // This only marks the position; the item is actually taken out
                                    // by userAdapter.remove() in MoveAnim's end handler.
                                    userAdapter.setRemove(position);
                                } catch (Exception localException) {
                                }
                            }
                        }, 50L);
                    }
                }
                break;
            // Mirror of the branch above, with no fixed positions, so any channel in the other
            // grid can move into the user grid.
            case R.id.otherGridView:
                // 获得当前需要移动的ITEM
                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final ChannelItem channel = ((OtherAdapter) parent.getAdapter()).getItem(position);
                    userAdapter.setVisible(false);
                    //添加到最后一个
                    userAdapter.addItem(channel);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                // 获取终点的坐标
                                userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                MoveAnim(moveImageView, startLocation, endLocation, channel, otherGridView);
                                otherAdapter.setRemove(position);
                            } catch (Exception localException) {
                            }
                        }
                    }, 50L);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击ITEM移动动画
     *
     * @param moveView
     * @param startLocation
     * @param endLocation
     * @param moveChannel
     * @param clickGridView
     */
    private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, ChannelItem moveChannel, final GridView clickGridView) {
        // A 300 ms translation from startLocation to endLocation in window coordinates, played on
        // a copy placed in an overlay so it can cross both grids.
        int[] initLocation = new int[2];
        // 获取传递过来的VIEW的坐标
        moveView.getLocationInWindow(initLocation);
        // 得到要移动的VIEW,并放入对应的容器中
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        // 创建移动动画
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        moveAnimation.setDuration(300L);// 动画时间
        // 创建动画集合
        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);// 动画效果执行完毕后，View对象不保留在终止的位置
        // 添加动画
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isMove = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end handler removes the copy, then uses the grid type to tell the direction:
                // a move out of the DragGrid reveals the other grid and removes from the user
                // adapter, otherwise the reverse.
                moveViewGroup.removeView(mMoveView);
                // instanceof 方法判断2边实例是不是一样，判断点击的是DragGrid还是OtherGridView
                if (clickGridView instanceof DragGrid) {
                    otherAdapter.setVisible(true);
                    otherAdapter.notifyDataSetChanged();
                    userAdapter.remove();

                } else {
                    userAdapter.setVisible(true);
                    userAdapter.notifyDataSetChanged();
                    otherAdapter.remove();
                }
                isMove = false;
            }
        });
    }

    /**
     * 获取移动的VIEW，放入对应ViewGroup布局容器
     *
     * @param viewGroup
     * @param view
     * @param initLocation
     * @return
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        // Adds the view to the overlay and places it with left and top margins equal to
        // initLocation.
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * 创建移动的ITEM对应的ViewGroup布局容器
     */
    private ViewGroup getMoveViewGroup() {
        // A full-size LinearLayout is added on top of the window's decor view, giving the animated
        // copy a layer above both grids.
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * 获取点击的Item的对应View，
     *
     * @param view
     * @return
     */
    private ImageView getView(View view) {
        // Any old cache is destroyed, the cache is turned on, its bitmap is copied, and the cache
        // is turned off again, so the ImageView keeps its own copy.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.edit_able:
                // A true tag means edit mode is on, so this press saves. Otherwise edit mode
                // starts: the DragGrid allows editing and both grids route taps to onItemClick.
                if ((Boolean) editButton.getTag()) {
                    updateMyChannel();
                } else {
                    editButton.setTag(true);
                    editButton.setText("完成");
                    userGridView.setAditAble(true);
                    userGridView.setOnItemClickListener(this);
                    otherGridView.setOnItemClickListener(this);
                    userAdapter.setEditAble(true);
                    otherAdapter.setEditAble(true);
                }
                break;
            default:
                break;
        }
    }

    public void updateMyChannel() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            StringBuilder sort_ids = new StringBuilder();

            // The size includes the two fixed channels, so fewer than 8 entries means fewer than
            // the 6 selectable channels the message asks for. For example, 7 entries leave 5
            // choices, so the toast shows, nothing is sent and edit mode stays on.
            if (userChannelList.size() < 8) {
                showToast("至少选择6个频道哦，亲^-^");
                return;
            }
            // Browse mode is restored only after the size check passes, and before the request is
            // sent.
            changeButtonStatus();
            int count = userChannelList.size();
            // Starting at 2 skips the fixed channels, and a comma goes only between ids: ids [1,
            // 2, 5, 9, 4] give "5,9,4".
            for (int i=2;i<count;i++){
                sort_ids.append(userChannelList.get(i).getId());
                if( i < (count - 1)){
                    sort_ids.append(",");
                }
            }
            jsonObj.put("sort_ids",sort_ids.toString());
            jsonObj.put("pt",1);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // Code 1114 routes the reply to doSubmitData.
        httpPost(jsonObj, TMConfig.IP + "hotspot/mychannel", 1114);
    }

    /**
     * Browse mode: tapping a user channel returns its grid position as "pid" with result 103 and
     * closes the screen, while taps on the other grid do nothing.
     */
    private void changeButtonStatus() {
        editButton.setTag(false);
        editButton.setText("编辑");
        userGridView.setAditAble(false);
        userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("pid", position);
                    setResult(103, intent);
                    finish();
            }
        });
        otherGridView.setOnItemClickListener(null);
        userAdapter.setEditAble(false);
        otherAdapter.setEditAble(false);
    }


}
