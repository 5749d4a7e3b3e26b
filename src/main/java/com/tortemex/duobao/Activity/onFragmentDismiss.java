/*
 * Callback telling an implementer that a fragment was dismissed.
 */
package com.tortemex.duobao.Activity;

public interface onFragmentDismiss {
	public void onDismiss();
}
