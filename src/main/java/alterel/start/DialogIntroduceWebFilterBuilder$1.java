package alterel.start;

import android.content.DialogInterface;

import f0.android.AbstractDialogFragment;

class DialogIntroduceWebFilterBuilder$1 implements DialogInterface.OnClickListener {
	private AbstractDialogFragment fragment;

	DialogIntroduceWebFilterBuilder$1(DialogIntroduceWebFilterBuilder builder, AbstractDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int id) {
		// Closes the dialog before notifying the start controller.
		this.fragment.close();
		StartActivity.instance.getController().onWebFilterIntroduced();
	}
}
