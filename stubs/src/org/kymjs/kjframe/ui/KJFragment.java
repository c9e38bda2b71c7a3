// Stand-in for the KJFrame library (org.kymjs.kjframe): only what this app calls.
package org.kymjs.kjframe.ui;

import java.lang.reflect.Field;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: onCreateView runs inflaterView, @BindView injection against that view, initData
 * and initWidget in this order; clicks go to widgetClick.
 */
public abstract class KJFragment extends Fragment implements View.OnClickListener {

	protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflaterView(inflater, container, savedInstanceState);
		bindViews(view);
		initData();
		initWidget(view);
		return view;
	}

	protected void initData() {
	}

	protected void initWidget(View parentView) {
	}

	protected void widgetClick(View v) {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	private void bindViews(View parentView) {
		for (Class<?> cls = getClass(); cls != KJFragment.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				BindView bind = field.getAnnotation(BindView.class);
				if (bind == null) {
					continue;
				}
				View view = parentView == null ? null : parentView.findViewById(bind.id());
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
