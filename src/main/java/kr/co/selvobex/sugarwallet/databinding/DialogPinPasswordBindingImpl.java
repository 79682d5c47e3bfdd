package kr.co.selvobex.sugarwallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.selvobex.sugarwallet.R;

public class DialogPinPasswordBindingImpl extends DialogPinPasswordBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0,
            new String[] {"view_pin_pad"},
            new int[] {5},
            new int[] {R.layout.view_pin_pad});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.indicator, 4);
    }
    // views
    @NonNull
    private final android.view.ViewGroup mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;

    public DialogPinPasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DialogPinPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[4]
            , (kr.co.selvobex.sugarwallet.databinding.ViewPinPadBinding) bindings[5]
            );
        this.btnClose.setTag(null);
        this.btnReset.setTag(null);
        this.mboundView0 = (android.view.ViewGroup) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setContainedBinding(this.pinPad);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        pinPad.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (pinPad.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setVm((kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel Vm) {
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        pinPad.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVmDesc((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangePinPad((kr.co.selvobex.sugarwallet.databinding.ViewPinPadBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmDesc(androidx.lifecycle.MutableLiveData<java.lang.String> VmDesc, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePinPad(kr.co.selvobex.sugarwallet.databinding.ViewPinPadBinding PinPad, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm = mVm;
        androidx.lifecycle.MutableLiveData<java.lang.String> vmDesc = null;
        java.lang.String vmDescGetValue = null;
        int vmCloseButtonVisibility = 0;
        int vmResetButtonVisibility = 0;

        if ((dirtyFlags & 0xdL) != 0) {
            if ((dirtyFlags & 0xcL) != 0) {
                if (vm != null) {
                    vmCloseButtonVisibility = vm.getCloseButtonVisibility();
                    vmResetButtonVisibility = vm.getResetButtonVisibility();
                }
            }
            if (vm != null) {
                vmDesc = vm.getDesc();
            }
            updateLiveDataRegistration(0, vmDesc);
            if (vmDesc != null) {
                vmDescGetValue = vmDesc.getValue();
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.btnClose.setVisibility(vmCloseButtonVisibility);
            this.btnReset.setVisibility(vmResetButtonVisibility);
            this.pinPad.setVm(vm);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.mboundView2.setText(vmDescGetValue);
        }
        executeBindingsOn(pinPad);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.desc
        flag 1 (0x2L): pinPad
        flag 2 (0x4L): vm
        flag 3 (0x8L): null
    flag mapping end*/
    //end
}
