// Stand-in for the multi-column list library's com.huewu.pla.lib.internal.PLA_AdapterView
// (outside code that cannot be had here): only its nested OnItemClickListener, which the app
// implements.
package com.huewu.pla.lib.internal;

import android.view.View;
import android.widget.Adapter;

public abstract class PLA_AdapterView<T extends Adapter> {

	public interface OnItemClickListener {

		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}
}
