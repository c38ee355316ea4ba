/*
 * Shows the user's icon, nickname, introduction and sex from the UserInfo passed in the intent,
 * and sends each edit to the server on its own. Every change goes through update, which runs the
 * call on an io thread. Only on success does it write the new value into the shared user object,
 * store it with UserManager and post a change event. A new icon is read from a picked image into
 * memory, encoded with CryptoUtils and uploaded, and the icon returned by the server then replaces
 * the one shown.
 */
package com.telsario.literature.ui.mine.setting.personalsetting;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telsario.literature.R;
import com.telsario.literature.api.ApiException;
import com.telsario.literature.base.BaseActivity;
import com.telsario.literature.base.BasePresenter;
import com.telsario.literature.event.AppEvents;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.bean.gsonData.UserUpdata;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.utils.CryptoUtils;
import com.telsario.literature.utils.ToastUtils;
import com.telsario.literature.utils.manager.UserManager;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's profile: icon, nickname, sex and introduction, each changed on the server
 * (User/I/UpdateIcon, UpdateNickName, UpdateSex, UpdateIntroduce) and then kept in the user info.
 */
public class PersonalSettingActivity extends BaseActivity {

    private static final int PICK_ICON = 1;

    private UserInfo user;
    private SimpleDraweeView ivIcon;

    public static void start(Context context, UserInfo user, boolean fromLogin) {
        Intent intent = new Intent(context, PersonalSettingActivity.class);
        // Only the user goes into the intent; initView reads it back under the same "user" key and
        // needs it to be non-null.
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_setting;
    }

    @Override
    protected String getTitleText() {
        return "个人设置";
    }

    @Override
    protected void initView() {
        // Every edit changes this object, and it is what update stores.
        user = (UserInfo) getIntent().getSerializableExtra("user");
        ivIcon = findViewById(R.id.ivIcon);
        EditText etNickName = findViewById(R.id.etNickName);
        EditText etIntroduce = findViewById(R.id.etIntroduce);
        RadioGroup rgSex = findViewById(R.id.rgSex);
        if (user.userIcon != null) {
            ivIcon.setImageURI(user.userIcon);
        }
        etNickName.setText(user.nickName);
        etIntroduce.setText(user.introduce);
        // Sex "1" checks male and "2" checks female; any other value passes -1, which RadioGroup
        // takes as clearing the selection. This runs before the listener is set below, so showing
        // the stored value sends no update.
        rgSex.check("1".equals(user.sex) ? R.id.rbMale : "2".equals(user.sex) ? R.id.rbFemale : -1);

        findViewById(R.id.tvChangeIcon).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_ICON));
        findViewById(R.id.tvSaveNickName).setOnClickListener(v -> {
            String nickName = etNickName.getText().toString().trim();
            // The trimmed name is captured now but written to the user only when the server
            // accepts it, so a failed call leaves the local user unchanged.
            update(UserRepository.getInstance().updateNickName(getUserToken(), nickName), result -> user.nickName = nickName);
        });
        rgSex.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked button other than male counts as "2".
            String sex = checkedId == R.id.rbMale ? "1" : "2";
            update(UserRepository.getInstance().updateSex(getUserToken(), sex), result -> user.sex = sex);
        });
        findViewById(R.id.tvSaveIntroduce).setOnClickListener(v -> {
            String introduce = etIntroduce.getText().toString().trim();
            update(UserRepository.getInstance().updateSignature(getUserToken(), introduce), result -> user.introduce = introduce);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result that carries no content Uri.
        if (requestCode != PICK_ICON || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // try-with-resources closes the stream. Any failure while opening or reading, including a
        // null stream, falls into the catch and shows the toast.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the whole image into memory 8192 bytes at a time until read reports no more
            // bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            update(UserRepository.getInstance().updateIcon(getUserToken(), CryptoUtils.encode(out.toByteArray())), result -> {
                // The icon URL comes from the server's reply, not from the picked file, so the
                // view shows what the server stored.
                user.userIcon = result.mUserIcon.userIcon;
                ivIcon.setImageURI(user.userIcon);
            });
        } catch (Exception e) {
            ToastUtils.showToast(context, "读取图片失败");
        }
    }

    /** Sends a change; on success applies it to the user, keeps the user info and says so. */
    private void update(Observable<UserUpdata> call, Consumer<UserUpdata> apply) {
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // apply runs first, so the user that is stored and announced next already
                    // holds the new value.
                    apply.accept(result);
                    UserManager.getInstance().setUserInfo(user);
                    EventBus.getDefault().post(new AppEvents.UserInfoChangedEvent());
                    ToastUtils.showToast(context, "修改成功");
                }, e -> ToastUtils.showToast(context, e instanceof ApiException ? ((ApiException) e).getErrorMessage() : "修改失败"));
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
