/*
 * Extends BaseFragment and overrides b only to pass savedInstanceState to the superclass
 * unchanged.
 */
package com.telvara.module.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.telvara.module.BaseFragment;

public class ScanFragment extends BaseFragment {

    @Override
    public void b(@Nullable Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }
}
