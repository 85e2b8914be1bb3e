/*
 * Empties the input field when it gains focus while its trimmed text still equals the trimmed
 * hint, so typing starts from blank.
 */
package cn.garmevio.pageShare;

import android.view.View;

class ShareEditTextPage$1 implements View.OnFocusChangeListener
{
	ShareEditTextPage page;

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(v == page.inputEdit)
		{
			String content = page.inputEdit.getText().toString().trim();
			if(hasFocus)
			{
				if(page.hintText.trim().equals(content))
				{
					page.inputEdit.setText("");
				}
			}
		}
	}
}
