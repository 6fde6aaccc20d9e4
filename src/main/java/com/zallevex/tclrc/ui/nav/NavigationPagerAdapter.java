/*
 * Serves one pager page, a RemoteFragment, added to the activity's FragmentManager under a tag
 * built from its position, so a restored fragment is reused instead of added twice. Adds are
 * collected in one transaction during instantiateItem and committed in finishUpdate, which the
 * pager calls after each round of instantiateItem calls. isViewFromObject matches a page to a view
 * through the fragment's view. The remote sends each button press to the app's current
 * ConnectableDevice and logs failed commands.
 */
package com.zallevex.tclrc.ui.nav;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.KeyCode;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.zallevex.tclrc.BaseActivity;
import com.zallevex.tclrc.R;
import com.zallevex.tclrc.tools.LogUtils;

/**
 * The pages of NavigationActivity's pager, as fragments of the activity's FragmentManager, with
 * their tab titles. The one page is the remote.
 */
public class NavigationPagerAdapter extends PagerAdapter {
    private final Context context;
    private final FragmentManager fragmentManager;
    /**
     * Open transaction shared between instantiateItem and finishUpdate; null when no add is
     * pending.
     */
    private FragmentTransaction transaction;

    public NavigationPagerAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        // One page, so position is always 0 and the title ignores it.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(R.string.tab_remote);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The tag, for example "page0", is how the fragment is found again after the
        // FragmentManager restores it.
        String tag = "page" + position;
        Fragment page = fragmentManager.findFragmentByTag(tag);
        if (page == null) {
            page = new RemoteFragment();
            // Opened lazily and reused for every page added in the same update pass.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // Placed in the pager itself by the container's id; it is only added here and is
            // committed in finishUpdate.
            transaction.add(container.getId(), page, tag);
        }
        return page;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss lets the commit go through even after the activity saved its
            // state. If the add is lost on restore, the tag lookup finds nothing and adds the
            // fragment again.
            transaction.commitAllowingStateLoss();
            // Cleared before executing, so the next update opens a fresh transaction.
            transaction = null;
            // Runs the add now, so the fragment's view exists by the time the pager calls
            // isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A view matches only once the fragment has created it; before that getView is null and
        // nothing matches.
        return ((Fragment) object).getView() == view;
    }

    /**
     * The remote: each button sends its key to the current TV through the TV's KeyControl; power
     * asks the TV's power status and turns it off or on.
     */
    public static class RemoteFragment extends Fragment implements View.OnClickListener {
        /**
         * Each id must exist in fragment_remote, since onCreateView sets a click listener on every
         * one without a null check.
         */
        private static final int[] BUTTONS = {R.id.btn_power, R.id.btn_up, R.id.btn_down, R.id.btn_left,
                R.id.btn_right, R.id.btn_ok, R.id.btn_back, R.id.btn_home, R.id.btn_info, R.id.btn_volume_up,
                R.id.btn_volume_down, R.id.btn_mute, R.id.btn_rewind, R.id.btn_play_pause, R.id.btn_fast_forward};

        /**
         * Shared by every command: success is ignored and an error only goes to the debug log, so
         * the user sees no failure.
         */
        private final ResponseListener<Object> logListener = new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onError(ServiceCommandError error) {
                LogUtils.LOGD("RemoteFragment: key failed: " + error.getMessage());
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_remote, container, false);
            for (int id : BUTTONS) {
                view.findViewById(id).setOnClickListener(this);
            }
            return view;
        }

        @Override
        public void onClick(View button) {
            // The device is read from the app on each click, so the remote always targets the
            // device stored there; with none stored, the click does nothing.
            ConnectableDevice device = ((BaseActivity) getActivity()).getApp().getConnectableDevice();
            if (device == null) {
                return;
            }
            // Looked up once per click; the power branch uses PowerControl instead.
            KeyControl keys = device.getCapability(KeyControl.class);
            int id = button.getId();
            if (id == R.id.btn_power) {
                togglePower(device.getCapability(PowerControl.class));
            } else if (id == R.id.btn_up) {
                keys.up(logListener);
            } else if (id == R.id.btn_down) {
                keys.down(logListener);
            } else if (id == R.id.btn_left) {
                keys.left(logListener);
            } else if (id == R.id.btn_right) {
                keys.right(logListener);
            } else if (id == R.id.btn_ok) {
                keys.ok(logListener);
            } else if (id == R.id.btn_back) {
                keys.back(logListener);
            } else if (id == R.id.btn_home) {
                keys.home(logListener);
            } else if (id == R.id.btn_info) {
                keys.info(logListener);
            } else if (id == R.id.btn_volume_up) {
                keys.volumeUp(logListener);
            } else if (id == R.id.btn_volume_down) {
                keys.volumeDown(logListener);
            } else if (id == R.id.btn_mute) {
                keys.volumeMute(logListener);
            } else if (id == R.id.btn_rewind) {
                // Rewind, play/pause and fast forward go as KeyCode values; play/pause always
                // sends PLAY.
                keys.sendKeyCode(KeyCode.REWIND, logListener);
            } else if (id == R.id.btn_play_pause) {
                keys.sendKeyCode(KeyCode.PLAY, logListener);
            } else if (id == R.id.btn_fast_forward) {
                keys.sendKeyCode(KeyCode.FAST_FORWARD, logListener);
            }
        }

        /**
         * Power is toggled from the TV's own answer, not from local state: a status query comes
         * first, then off if the TV is active and on for any other status.
         */
        private void togglePower(final PowerControl power) {
            power.powerStatus(new ResponseListener<PowerControl.PowerStatus>() {
                @Override
                public void onSuccess(PowerControl.PowerStatus status) {
                    if (status == PowerControl.PowerStatus.ActivePowerStatus) {
                        power.powerOff(logListener);
                    } else {
                        power.powerOn(logListener);
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {
                    // A failed status query sends neither power command; the error goes to the
                    // same debug log as key failures.
                    logListener.onError(error);
                }
            });
        }
    }
}
