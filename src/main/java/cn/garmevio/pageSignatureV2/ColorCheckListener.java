package cn.garmevio.pageSignatureV2;

import android.view.View;

import cn.garmevio.widget.CircleButtonV2;

/**
 * Handles taps on the color buttons: keeps the tapped one checked, unchecks the previous selection
 * and applies its color to the pen.
 */
class ColorCheckListener implements CircleButtonV2.OnCkickInterface
{
	SignaturePage page;

	public void onClick(View v, boolean isCheck)
	{
		if ((v instanceof CircleButtonV2))
		{
			CircleButtonV2 btn = (CircleButtonV2)v;
			int id = btn.getId();
			if ((!btn.isCheck()) || (id == this.page.checkedId))
			{
				btn.setCheck(true);
				this.page.checkedId = -1;
			}
			if ((this.page.selectedId != -1) && (this.page.selectedId != id)) {
				this.page.colorButtons.get(this.page.selectedId).setCheck(false);
			}
			this.page.selectedId = id;
			// The button id doubles as the index into both colorValues and colorButtons.
			this.page.aSignaturePadv.setPenColor(this.page.colorValues[this.page.selectedId], true);
		}
	}
}
