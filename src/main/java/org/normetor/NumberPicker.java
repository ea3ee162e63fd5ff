package org.normetor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Selector de numeros: boton menos, valor y boton mas, dentro del rango dado con setRange.
 */
public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	public int mCurrent;
	private int mInicio;
	private int mFin;
	private final TextView tvValor;
	private OnChangedListener mListener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		Button menos = new Button(context);
		menos.setText("-");
		tvValor = new TextView(context);
		tvValor.setGravity(Gravity.CENTER);
		tvValor.setMinEms(3);
		Button mas = new Button(context);
		mas.setText("+");
		addView(menos);
		addView(tvValor);
		addView(mas);
		menos.setOnClickListener(v -> cambiar(mCurrent - 1));
		mas.setOnClickListener(v -> cambiar(mCurrent + 1));
	}

	public void setRange(int inicio, int fin) {
		mInicio = inicio;
		mFin = fin;
		setCurrent(mCurrent);
	}

	public void setCurrent(int actual) {
		mCurrent = Math.max(mInicio, Math.min(mFin, actual));
		tvValor.setText(String.valueOf(mCurrent));
	}

	public int getCurrent() {
		return mCurrent;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		mListener = listener;
	}

	private void cambiar(int nuevo) {
		int anterior = mCurrent;
		setCurrent(nuevo);
		if (mListener != null && mCurrent != anterior) {
			mListener.onChanged(this, anterior, mCurrent);
		}
	}
}
