package com.elravo.game.flows.usercenter;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elravo.core.flows.FlowCallback;
import com.elravo.core.flows.FlowResult;
import com.elravo.core.flows.Node;
import com.elravo.core.life.LifeCycleManager;
import com.elravo.core.model.ApiError;
import com.elravo.core.others.CustomClickListener;
import com.elravo.core.others.ViewUtils;
import com.elravo.core.skins.SkinManager;
import com.elravo.game.LoginCallback;
import com.elravo.game.R;
import com.elravo.game.User;
import com.elravo.game.GameLoginManager;
import com.elravo.game.api.UserAccountInfo;
import com.elravo.game.app.SdkContext;
import com.elravo.game.flows.FlowScene;
import com.elravo.game.flows.LoginFlow;
import com.elravo.game.flows.ViewNode;
import com.elravo.game.flows.bean.LoginCache;
import com.elravo.game.flows.bean.LoginInfo;
import com.elravo.game.flows.bean.LoginType;
import com.elravo.game.store.StoreManager;
import com.elravo.game.ui.scene.ContentListener;
import com.elravo.game.ui.scene.ContentManager;
import com.elravo.game.ui.scene.SceneInfo;
import com.elravo.game.ui.scene.SceneResult;
import com.elravo.game.widgets.Alerter;
import com.elravo.game.widgets.AlerterLog;

import java.util.ArrayList;

/**
 * Launches the user center for account management. <br/>
 * Sidebar navigation menu; account binding.
 */

public final class UserCenterNode extends ViewNode {
	private String accountId;
	private String userName;
	private LoginInfo userProfile;
	public String navContent;

	public String navType;
	public boolean hasAccount = false;
	public boolean bindAllowed = true;

	public ImageView icon;
	public ArrayList<SceneInfo> navItems;
	public RecyclerView navList;
	public NavAdapter navAdapter;

	public UserCenterNode(FragmentActivity activity, FlowScene scene, LifeCycleManager manager) {
		super(activity, manager, scene);
	}

	/// Dumps nav target info to intent's extras.
	public static Intent putNavExtras(Intent intent, String navType, String content) {
		FlowScene scene = FlowScene.USER_CENTER;
		// The nav type is derived from content only when none is given. An explicit navType is
		// kept even if content points elsewhere.
		if (TextUtils.isEmpty(navType)) {
			navType = "home";

			if ("switch".equals(content)) {
				navType = "switch";
			} else if ("new_game".equals(content)) {
				navType = "new_game";
			}
		}

		// The scene depends on content alone. Unknown or null content keeps USER_CENTER.
		if ("bind".equals(content)) {
			scene = FlowScene.BIND_USER;
		} else if ("switch".equals(content)) {
			scene = FlowScene.SWITCH_ACCOUNT;
		} else if ("restore_account".equals(content)) {
			scene = FlowScene.RESTORE_ACCOUNT;
		} else if ("security_email".equals(content) || "setting".equals(content)) {
			scene = FlowScene.SECURITY_EMAIL;
		}

		intent.putExtra("NAV_TYPE", navType);
		intent.putExtra("NAV_CONTENT", content);
		intent.putExtra("secne", scene.code);
		intent.putExtra("launch_type", 2);

		return intent;
	}

	@Override
	public void exec(final FlowCallback callback) {
		super.exec(callback);

		Intent intent = activity.getIntent();
		try {
			navType = intent.getStringExtra("NAV_TYPE");
			if (TextUtils.isEmpty(navType)) {
				navType = "home";
			}

			// Opening directly on the "bind" tab clears bindAllowed.
			if (navType.equals("bind")) {
				bindAllowed = false;
			}

			navContent = intent.getStringExtra("NAV_CONTENT");
			if (TextUtils.isEmpty(navContent)) {
				navContent = "home";
			}
		} catch (Exception e) {
			AlerterLog.logException(e);
		}

		// The email and restore pages fail with 10006 when account management is not allowed. This
		// check runs before any layout is set.
		if ((navContent.equals("security_email") || navContent.equals("restore_account")) &&
				!SdkContext.getRuntimeConfig().isFallbackEnabled()) {
			if (callback != null) {
				callback.onFinish(this, FlowResult.failure(new ApiError(10006, null)));
			}
			return;
		}

		LoginInfo user;
		// Quick-login scenes read the user from the saved session of the current config group. All
		// other scenes use the stored account.
		if (FlowScene.isQuickLogin(this.scene)) {
			LoginCache session = StoreManager.getInstance().loadSession(panel.currentConfig.group2);
			user = session != null ? session.toLoginInfo() : null;
		} else {
			user = StoreManager.getInstance().loadAccount();
		}

		userProfile = user;
		userName = userProfile != null ? userProfile.nickname : null;
		accountId = userProfile != null ? userProfile.token : null;

		// hasAccount requires a profile that has both a token and a display name.
		hasAccount = userProfile != null && accountId != null && userName != null;

		activity.setContentView(R.layout.noah_game__user_center);
		panel = new ContentManager(activity, this.scene);
		panel.listener = new ContentListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onStop() {
			}

			@Override
			public void onEvent(SceneResult event) {
				AlerterLog.debug("onNewEvent:" + event.scene);

				if (event instanceof SceneResult.SuccessResult) {
					SceneResult.SuccessResult result = (SceneResult.SuccessResult) event;
					final SceneInfo sceneInfo = result.info;
					// Status-four items are not shown in the panel. Instead they go to
					// openWebWithCallback with info.iconDisabled.
					if (sceneInfo.info.isStatusFour()) {
						GameLoginManager.getInstance().openWebWithCallback(activity, sceneInfo.info.iconDisabled, new LoginCallback() {
							@Override
							public void onSuccess(User user) {
								if (callback != null) {
									callback.onFinish(UserCenterNode.this, FlowResult.success(user));
								}
							}

							@Override
							public void onDialogFinish(User user) {
								System.out.println("onDialogFinish");
							}

							@Override
							public void onLogout() {
								if (callback != null) {
									callback.onFinish(UserCenterNode.this, FlowResult.failure(new ApiError(10005, null)));
								}
							}

							@Override
							public void onFailure(int code, String msg, int wtf) {
								// A web failure stops the current scene only for the
								// "account_manage" item.
								if ("account_manage".equals(sceneInfo.title)) {
									panel.currentScene.onStop();
								}
							}

							@Override
							public void onRealNameChanged(int status) {
								// A real-name change is reported through onUpdate, not onFinish,
								// so the center stays open.
								SdkContext.getRuntimeConfig().loading.set(true);
								SdkContext.getRuntimeConfig().retryCount.set(status);
								if (callback != null) {
									callback.onUpdate(UserCenterNode.this, FlowResult.success(status));
								}
							}
						});
					} else {
						panel.show(sceneInfo);
					}
				} else if (event instanceof SceneResult.CodeResult) {
					SceneResult.CodeResult result = (SceneResult.CodeResult) event;
					SdkContext.getRuntimeConfig().loading.set(true);
					SdkContext.getRuntimeConfig().retryCount.set(result.value);
				}
			}

			@Override
			public void onAction(final FlowScene scene, final String account, final LoginType type) {
				LoginFlow flow = new LoginFlow(activity, getLifeCycleManager(), scene, account, type);
				flow.loginView = panel;

				flow.start(new FlowCallback() {
					@Override
					public void onFinish(Node node, FlowResult result) {
						// Outside bind and reset-password scenes, a successful login finishes the
						// node. A failure shows an alert and keeps the center open; the current
						// scene is stopped first when the account was deleted.
						if (!FlowScene.isBindScene(scene) && !FlowScene.isResetPassword(scene)) {
							if (result.isSuccess()) {
								if (callback != null) {
									callback.onFinish(node, result);
								}
								return;
							}

							ApiError err = result.getError();
							if (err.isAccountDelete()) {
								panel.currentScene.onStop();
							}

							Alerter builder = Alerter.Builder.fromApiError(activity, err, null);
							builder.build();

							return;
						}

						// In bind and reset scenes, success returns to the "bind" page. After a
						// failure it also returns there, except for MOBILE and NOAH logins, which
						// stay where they are.
						if (result.isSuccess()) {
							SdkContext.getRuntimeConfig().setBindSuccess(true);
							panel.showByKey("bind");
							return;
						}

						ApiError err = result.getError();
						Alerter builder = Alerter.Builder.fromApiError(activity, err, null);
						builder.build();

						if (type == LoginType.MOBILE || type == LoginType.NOAH) {
							return;
						}

						panel.showByKey("bind");
					}

					@Override
					public void onUpdate(Node node, FlowResult result) {
					}
				});
			}

			@Override
			public void onResult(UserAccountInfo info) {
				// The node finishes with a User built from the account info. Bound account types
				// are converted to their code array.
				User user = new User(info.userId, info.loginToken, info.channelType.code, info.sessionData,
						info.securityEmail, info.minorStatus, LoginType.toCodeArray(info.boundAccountTypes));
				if (callback != null) {
					callback.onFinish(UserCenterNode.this, FlowResult.success(user));
				}
			}

			@Override
			public void onError(ApiError err) {
				if (callback == null) {
					return;
				}

				// Only logout and close-view errors end the node. Other errors produce no callback
				// here.
				if (err.isLogout() || err.isCloseView()) {
					callback.onFinish(UserCenterNode.this, FlowResult.failure(err));
				}
			}
		};

		// The close button's touch area is enlarged by 20 dp. Pressing it fails the node with
		// 10007.
		View view = (TextView) activity.findViewById(SkinManager.getInstance().getId(R.id.noah_game__close));
		ViewUtils.expandViewTouchDelegateDp(view, 20);
		view.setOnClickListener(new CustomClickListener() {
			@Override
			protected void onCustomClick(View view) {
				if (callback != null) {
					callback.onFinish(UserCenterNode.this, FlowResult.failure(new ApiError(10007, null)));
				}
			}
		}.setUnShivering());

		SceneInfo info = SceneInfo.createDefault();
		panel.show(info);

		// Success is reported as soon as the default scene is shown. The listeners above may call
		// the callback again later.
		if (callback != null) {
			callback.onFinish(this, FlowResult.success(null));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling these fields on destroy releases the panel's references to the activity and the
		// current scene.
		if (panel != null) {
			panel.currentScene = null;
			panel.activity = null;
		}
	}

	final static class NavItemHolder extends RecyclerView.ViewHolder {
		TextView label;

		public NavItemHolder(View view) {
			super(view);
			label = (TextView) view.findViewById(SkinManager.getInstance().getId(R.id.noah_game__nav_item));
		}

		public void setActive(boolean active) {
			label.setActivated(active);
		}
	}

	/** Sidebar nav list adapter. */
	public static final class NavAdapter extends RecyclerView.Adapter {
		/**
		 * Index of the item currently marked loaded. It starts at 0.
		 */
		int selectedIndex = 0;
		final ArrayList<SceneInfo> items;

		public NavAdapter(ArrayList<SceneInfo> items) {
			this.items = items;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = SkinManager.getInstance().getLayout(parent.getContext(),
					R.layout.noah_game__uc_navigation_item, parent, false
			);

			return new NavItemHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final NavItemHolder itemHolder = (NavItemHolder) holder;
			// The click listener captures the position as it is at bind time.
			final int adapterPosition = itemHolder.getAdapterPosition();
			final SceneInfo sceneInfo = items.get(adapterPosition);

			Resources rs = SkinManager.getInstance().getOriginResources();

			final int width = rs.getDimensionPixelOffset(R.dimen.noah_game__icon_45);
			final int height = rs.getDimensionPixelOffset(R.dimen.noah_game__icon_45);

			sceneInfo.style.applyStyle(itemHolder.label, width, height);

			itemHolder.label.setOnClickListener(new CustomClickListener() {
				@Override
				protected void onCustomClick(View view) {
					/// Updates current selected nav item index.
					boolean loaded = false;
					if (sceneInfo.actionHandler != null) {
						loaded = sceneInfo.actionHandler.onSelect(adapterPosition);
					}

					// When there is no handler or it declines, the selection state stays
					// unchanged.
					if (!loaded) {
						return;
					}

					sceneInfo.loaded = true;
					// The previous item is unloaded and deselected only when a different item is
					// picked. Selecting the same item again keeps it loaded.
					if (adapterPosition != selectedIndex) {
						SceneInfo info = items.get(selectedIndex);
						info.loaded = false;

						if (info.actionHandler != null) {
							info.actionHandler.onDeselect(selectedIndex);
						}
					}

					selectedIndex = adapterPosition;
				}
			}.setUnShivering());

			itemHolder.label.setEnabled(sceneInfo.style.enabled);
			itemHolder.label.setActivated(sceneInfo.loaded);

			// Binding a loaded item moves selectedIndex to it, so the index follows the data
			// across rebinds.
			if (sceneInfo.loaded) {
				selectedIndex = position;
			}
		}

		@Override
		public int getItemCount() {
			return this.items.size();
		}
	}
}
