/*
 * Plays a queue of dialogs one after another on a timer. add appends a dialog with how long it
 * stays open and an optional listener, and start schedules every show and close step at once on a
 * Handler. Each step closes the previous dialog, fires that dialog's listener, and then shows the
 * next one, so the listener marks the end of that dialog's turn. One shared instance keeps the
 * queue until clear is called, and calling start again replays it.
 */
package com.drariren.me.news.utils.dialog;

import android.os.Handler;

import com.drariren.me.news.utils.DialogUtil;

import java.util.ArrayList;

public class DialogUtileManager {

    private static DialogUtileManager manager;
    private ArrayList<DialogUtileAnimBean> dialogUtils = new ArrayList<>();
    /**
     * Created when getManager first builds the instance, so its steps run on the looper of the
     * thread that made that first call.
     */
    private Handler handler = new Handler();

    public static DialogUtileManager getManager() {
        if (manager == null) {
            manager = new DialogUtileManager();
        }
        return manager;
    }

    private DialogUtileManager() {
    }

    public DialogUtileManager add(DialogUtil dialogUtil, long time, OnAnimEndListener onAnimEndListener) {
        DialogUtileAnimBean bean = new DialogUtileAnimBean();
        bean.dialogUtil = dialogUtil;
        bean.time = time;
        bean.onAnimEndListener = onAnimEndListener;
        dialogUtils.add(bean);
        return this;
    }

    public void start() {
        long delay = 0;
        // The loop runs one step past the last entry, so the final step only closes the last
        // dialog. With times 1000 and 2000 the steps fire at -30 (show the first), 970 (close the
        // first, show the second) and 2970 (close the second), each 30 ms before the summed times
        // of the entries before it.
        for (int i = 0; i <= dialogUtils.size(); i++) {
            DialogUtileAnimBean curBean = null;
            if (i < dialogUtils.size()) {
                curBean = dialogUtils.get(i);
            }
            DialogUtileAnimBean preBean = null;
            if (i > 0) {
                preBean = dialogUtils.get(i - 1);
            }
            final DialogUtileAnimBean closingBean = preBean;
            final DialogUtileAnimBean openingBean = curBean;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (closingBean != null) {
                        closingBean.dialogUtil.close();
                        if (closingBean.onAnimEndListener != null) {
                            closingBean.onAnimEndListener.onAnimsEnd();
                        }
                    }
                    if (openingBean != null) {
                        openingBean.dialogUtil.show();
                    }
                }
            }, delay - 30L);
            if (curBean != null) {
                delay += curBean.time;
            }
        }
    }

    public DialogUtileManager clear() {
        dialogUtils.clear();
        return this;
    }

    public static class DialogUtileAnimBean {
        public DialogUtil dialogUtil;
        public long time;
        public OnAnimEndListener onAnimEndListener;
    }

    public interface OnAnimEndListener {
        public void onAnimsEnd();
    }
}
