// Stand-in for the bottom-sheet dialog fragment: a framework DialogFragment whose short member
// names hand on to the framework's own, and whose dialog is a BottomSheetDialog.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class BottomSheetDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle bundle) {
        c(bundle);
    }

    public void c(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onStart() {
        Z();
    }

    public void Z() {
        super.onStart();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        return new BottomSheetDialog(getActivity(), getTheme());
    }

    public void h(boolean retain) {
        setRetainInstance(retain);
    }

    public Context n() {
        return getContext();
    }

    public FragmentActivity g() {
        return (FragmentActivity) getActivity();
    }

    public void q0() {
        dismiss();
    }

    public void m(Bundle arguments) {
        setArguments(arguments);
    }

    public boolean J() {
        return isAdded();
    }

    public String F() {
        return getTag();
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
