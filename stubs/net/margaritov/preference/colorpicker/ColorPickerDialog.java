/*
 * Builds a colour from four SeekBars on the given layout: each progress change recomposes the ARGB
 * value, paints the preview and passes it to the listener, if set; alpha starts hidden but still
 * counts.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.app.free.studio.neon.firefly.lockscreen.R;

/**
 * Stand-in for the colour picker library's dialog: four SeekBars (alpha, red, green, blue) on the
 * app's layout compute the colour, show it in a preview and report every change.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private OnColorChangedListener listener;
	private final SeekBar alpha;
	private final SeekBar red;
	private final SeekBar green;
	private final SeekBar blue;
	private final View preview;

	public ColorPickerDialog(Context context, int layoutRes, int color) {
		super(context);
		setContentView(layoutRes);
		alpha = (SeekBar) findViewById(R.id.seek_alpha);
		red = (SeekBar) findViewById(R.id.seek_red);
		green = (SeekBar) findViewById(R.id.seek_green);
		blue = (SeekBar) findViewById(R.id.seek_blue);
		preview = findViewById(R.id.color_preview);
		alpha.setProgress(Color.alpha(color));
		red.setProgress(Color.red(color));
		green.setProgress(Color.green(color));
		blue.setProgress(Color.blue(color));
		preview.setBackgroundColor(color);
		alpha.setOnSeekBarChangeListener(this);
		red.setOnSeekBarChangeListener(this);
		green.setOnSeekBarChangeListener(this);
		blue.setOnSeekBarChangeListener(this);
		alpha.setVisibility(View.GONE);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/** Shows or hides the alpha control. */
	public void setAlphaSliderVisible(boolean showAlpha) {
		alpha.setVisibility(showAlpha ? View.VISIBLE : View.GONE);
	}

	public int getColor() {
		return Color.argb(alpha.getProgress(), red.getProgress(), green.getProgress(),
				blue.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int color = getColor();
		preview.setBackgroundColor(color);
		if (listener != null) {
			listener.onColorChanged(color);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
