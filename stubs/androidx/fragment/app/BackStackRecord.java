// Stand-in for androidx.fragment.app.BackStackRecord: the transaction the FragmentManager stand-in hands out
// and keeps on its back stack. It runs its operations forward on commit and in reverse when popped.
package androidx.fragment.app;

public class BackStackRecord extends FragmentTransaction implements FragmentManager.BackStackEntry {

    final FragmentManager mManager;
    int mIndex = -1;
    boolean mCommitted;

    public BackStackRecord(FragmentManager manager) {
        mManager = manager;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int commit() {
        return commitInternal();
    }

    @Override
    public int commitAllowingStateLoss() {
        return commitInternal();
    }

    @Override
    public void commitNow() {
        commitNowAllowingStateLoss();
    }

    @Override
    public void commitNowAllowingStateLoss() {
        markCommitted();
        mManager.executeRecord(this);
    }

    int commitInternal() {
        markCommitted();
        // The index is simply the current back stack size. The library reuses freed indices
        // instead.
        mIndex = mAddToBackStack ? mManager.mBackStack.size() : -1;
        mManager.enqueue(new Runnable() {
            @Override
            public void run() {
                mManager.executeRecord(BackStackRecord.this);
            }
        });
        return mIndex;
    }

    private void markCommitted() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
    }

    void executeOps() {
        for (Op op : mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                    mManager.addFragment(f);
                    break;
                case OP_REPLACE:
                    for (Fragment old : new java.util.ArrayList<>(mManager.mAdded)) {
                        if (old != f && old.mContainerId == op.containerId) {
                            op.removed.add(old);
                            mManager.removeFragment(old, mAddToBackStack);
                        }
                    }
                    mManager.addFragment(f);
                    break;
                case OP_REMOVE:
                    mManager.removeFragment(f, mAddToBackStack);
                    break;
                // Hide, show, detach, attach and any other command do nothing here, in both
                // directions. The library applies them.
                default:
                    break;
            }
        }
    }

    void popOps() {
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                    mManager.removeFragment(f, false);
                    break;
                case OP_REPLACE:
                    mManager.removeFragment(f, false);
                    for (Fragment old : op.removed) {
                        mManager.addFragment(old);
                    }
                    break;
                case OP_REMOVE:
                    mManager.addFragment(f);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String toString() {
        return "BackStackEntry{" + Integer.toHexString(System.identityHashCode(this))
                + (mIndex >= 0 ? " #" + mIndex : "") + (mName != null ? " " + mName : "") + "}";
    }
}
