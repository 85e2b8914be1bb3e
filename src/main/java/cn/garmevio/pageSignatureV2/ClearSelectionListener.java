/*
 * Click handler that clears the signature page's history panel selection.
 */
package cn.garmevio.pageSignatureV2;

import android.view.View;

class ClearSelectionListener implements View.OnClickListener
{
	SignaturePage	page;

	public void onClick(View v)
	{
		this.page.historyPanel.clearSelection();
	}
}
