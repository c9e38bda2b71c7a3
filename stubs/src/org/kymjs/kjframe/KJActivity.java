// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe;

import java.lang.reflect.Field;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Base activity: onCreate runs setRootView, @BindView injection, initData and initWidget in this
 * order; clicks go to widgetClick.
 */
public abstract class KJActivity extends Activity implements View.OnClickListener {

	protected Activity aty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aty = this;
		KJActivityStack.create().addActivity(this);
		KJLoger.state(getClass().getName(), "onCreate");
		setRootView();
		bindViews();
		initData();
		initWidget();
	}

	protected abstract void setRootView();

	protected void initData() {
	}

	protected void initWidget() {
	}

	protected void widgetClick(View v) {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	/** Starts cls and finishes the given activity. */
	public void skipActivity(Activity aty, Class<?> cls) {
		aty.startActivity(new Intent(aty, cls));
		aty.finish();
	}

	@Override
	protected void onDestroy() {
		KJLoger.state(getClass().getName(), "onDestroy");
		KJActivityStack.create().removeActivity(this);
		super.onDestroy();
	}

	private void bindViews() {
		for (Class<?> cls = getClass(); cls != KJActivity.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				BindView bind = field.getAnnotation(BindView.class);
				if (bind == null) {
					continue;
				}
				View view = findViewById(bind.id());
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (bind.click() && view != null) {
					view.setOnClickListener(this);
				}
			}
		}
	}
}
