/*
 * Wires the pin pad's eleven buttons to a PinPassViewModel. The constructor collects the views
 * into a 13-slot array, hands them to the parent, creates one click listener per button with ids 1
 * to 11, and schedules a full bind. executeBindings attaches those listeners only when the
 * full-invalidate bit 0x2 is set, so a later setVm, which sets bit 0x1, does not reattach them.
 * Each tap goes through _internalCallbackOnClick, which reads mVm at that moment and calls
 * inputPin with a digit or deletePin, doing nothing while no model is set.
 */
package kr.co.selvobex.sugarwallet.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.selvobex.sugarwallet.R;

/**
 * Serves as the target of every OnClickListener it creates, so all taps arrive in
 * _internalCallbackOnClick together with the listener's id.
 */
public class ViewPinPadBindingImpl extends ViewPinPadBinding implements kr.co.selvobex.sugarwallet.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // view_pin_pad has no included layouts to resolve.
        sIncludes = null;
        // btnEmpty has an id but no binding expression, so it is found by id and put in slot 12,
        // after the root in slot 0 and the eleven bound buttons in slots 1 to 11.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btnEmpty, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback11;
    /**
     * Each listener is fixed for the binding's life; the number in its name is the sourceId it
     * reports on click.
     */
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback10;
    private final android.view.View.OnClickListener mCallback9;
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;

    public ViewPinPadBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the slot count: root at 0, buttons at 1 to 11, btnEmpty at 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ViewPinPadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots do not follow the parent's parameter order: btnDel comes from slot 11, btnPin0
        // from 10 and btnPinPad5 from 5, matching the listener ids later attached to each; the 0
        // means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (android.view.View) bindings[12]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            );
        // Clears the tags mapBindings used to locate each view, so no binding tags are left on the
        // views.
        this.btnDel.setTag(null);
        this.btnPin0.setTag(null);
        this.btnPin1.setTag(null);
        this.btnPin2.setTag(null);
        this.btnPin3.setTag(null);
        this.btnPin4.setTag(null);
        this.btnPin6.setTag(null);
        this.btnPin7.setTag(null);
        this.btnPin8.setTag(null);
        this.btnPin9.setTag(null);
        this.btnPinPad5.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers this binding on the root view so a later bind on the same view finds this
        // instance.
        setRootTag(root);
        // listeners
        mCallback11 = new kr.co.selvobex.sugarwallet.generated.callback.OnClickListener(this, 11);
        mCallback8 = new kr.co.selvobex.sugarwallet.generated.callback.OnClickListener(this, 8);
        mCallback6 = new kr.co.selvobex.sugarwallet.generated.callback.OnClickListener(this, 6);
        mCallback4 = new kr.co.selvobex.sugarwallet.generated.callback.OnClickListener(this, 4);
        mCallback2 = new kr.co.selvobex.sugarwallet.generated.callback.OnClickListener(this, 2);
        mCallback10 = new kr.co.selvobex.sugarwallet.generated.callback.OnClickListener(this, 10);
        mCallback9 = new kr.co.selvobex.sugarwallet.generated.callback.OnClickListener(this, 9);
        mCallback7 = new kr.co.selvobex.sugarwallet.generated.callback.OnClickListener(this, 7);
        mCallback5 = new kr.co.selvobex.sugarwallet.generated.callback.OnClickListener(this, 5);
        mCallback3 = new kr.co.selvobex.sugarwallet.generated.callback.OnClickListener(this, 3);
        mCallback1 = new kr.co.selvobex.sugarwallet.generated.callback.OnClickListener(this, 1);
        // Marks the binding fully dirty so the first pass attaches all listeners even if setVm is
        // never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR: a pending 0x1 bit is dropped because bit 0x2 alone
                // makes executeBindings do all its work, and the all-ones starting value of
                // mDirtyFlags is replaced here.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any setVm or invalidateAll until executeBindings takes and clears the
            // flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the vm variable, the same id setVm passes to notifyPropertyChanged; an object
        // that is not a PinPassViewModel under id 1 fails the cast with ClassCastException.
        if (1 == variableId) {
            setVm((kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel) variable);
        }
        else {
            // Tells the caller this layout has no such variable; nothing is changed.
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(@Nullable kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel Vm) {
        // Takes effect for taps at once, because each click case reads mVm when it runs rather
        // than a value captured at bind time.
        this.mVm = Vm;
        synchronized(this) {
            // Sets bit 0x1 only; executeBindings has no work tied to this bit, so the attached
            // listeners stay as they are.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of the bindable vm property, id 1.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no field change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and zeroed under the lock so that bits set by a setVm or invalidateAll
        // racing with this pass land in the fresh mDirtyFlags and are kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm = mVm;

        // Example: after the constructor mDirtyFlags is 0x2, so all eleven listeners are set;
        // after a later setVm it is 0x1, 0x1 AND 0x2 is 0, and the block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {

            // Each button gets the listener whose id the click switch maps to its key: btnDel 11,
            // btnPin0 10, btnPinPad5 5, and every other digit button its own digit.
            this.btnDel.setOnClickListener(mCallback11);
            this.btnPin0.setOnClickListener(mCallback10);
            this.btnPin1.setOnClickListener(mCallback1);
            this.btnPin2.setOnClickListener(mCallback2);
            this.btnPin3.setOnClickListener(mCallback3);
            this.btnPin4.setOnClickListener(mCallback4);
            this.btnPin6.setOnClickListener(mCallback6);
            this.btnPin7.setOnClickListener(mCallback7);
            this.btnPin8.setOnClickListener(mCallback8);
            this.btnPin9.setOnClickListener(mCallback9);
            this.btnPinPad5.setOnClickListener(mCallback5);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to the listener in the constructor; an id outside 1 to 11
        // matches no case and the tap does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull1 = false;
                // vm
                kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm1 = mVm;

                // The null check and the call both use this one copy of mVm; when no model is set
                // the tap is dropped without error.
                vmJavaLangObjectNull1 = (vm1) != (null);
                if (vmJavaLangObjectNull1) {



                    // Digit buttons pass their digit as a char, e.g. tapping btnPin1 (listener id
                    // 1) calls inputPin('1').
                    vm1.inputPin('1');
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull2 = false;
                // vm
                kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm2 = mVm;

                vmJavaLangObjectNull2 = (vm2) != (null);
                if (vmJavaLangObjectNull2) {



                    vm2.inputPin('2');
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull3 = false;
                // vm
                kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm3 = mVm;

                vmJavaLangObjectNull3 = (vm3) != (null);
                if (vmJavaLangObjectNull3) {



                    vm3.inputPin('3');
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull4 = false;
                // vm
                kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm4 = mVm;

                vmJavaLangObjectNull4 = (vm4) != (null);
                if (vmJavaLangObjectNull4) {



                    vm4.inputPin('4');
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull5 = false;
                // vm
                kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm5 = mVm;

                vmJavaLangObjectNull5 = (vm5) != (null);
                if (vmJavaLangObjectNull5) {



                    // btnPinPad5 reaches this case through listener id 5, giving inputPin('5').
                    vm5.inputPin('5');
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull6 = false;
                // vm
                kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm6 = mVm;

                vmJavaLangObjectNull6 = (vm6) != (null);
                if (vmJavaLangObjectNull6) {



                    vm6.inputPin('6');
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull7 = false;
                // vm
                kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm7 = mVm;

                vmJavaLangObjectNull7 = (vm7) != (null);
                if (vmJavaLangObjectNull7) {



                    vm7.inputPin('7');
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull8 = false;
                // vm
                kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm8 = mVm;

                vmJavaLangObjectNull8 = (vm8) != (null);
                if (vmJavaLangObjectNull8) {



                    vm8.inputPin('8');
                }
                break;
            }
            case 9: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull9 = false;
                // vm
                kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm9 = mVm;

                vmJavaLangObjectNull9 = (vm9) != (null);
                if (vmJavaLangObjectNull9) {



                    vm9.inputPin('9');
                }
                break;
            }
            case 10: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull10 = false;
                // vm
                kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm10 = mVm;

                vmJavaLangObjectNull10 = (vm10) != (null);
                if (vmJavaLangObjectNull10) {



                    // Id 10 belongs to btnPin0, so this case sends '0' rather than a character
                    // matching the id.
                    vm10.inputPin('0');
                }
                break;
            }
            case 11: {
                // localize variables for thread safety
                // vm != null
                boolean vmJavaLangObjectNull11 = false;
                // vm
                kr.co.selvobex.sugarwallet.presentation.pin.PinPassViewModel vm11 = mVm;

                vmJavaLangObjectNull11 = (vm11) != (null);
                if (vmJavaLangObjectNull11) {



                    // Id 11 belongs to btnDel, the only case that calls deletePin instead of
                    // inputPin.
                    vm11.deletePin();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): null
    flag mapping end*/
}
