/*
 * A dialog that asks for a platform address and rejects blank input with a toast. Otherwise it
 * sets the address as the login server IP, stores it in the "user_info" preferences, reloads
 * address info through HMTool and closes.
 */
package com.syrovan.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syrovan.engine.HMEngine;
import com.syrovan.engine.HMMsgDefines;
import com.syrovan.engine.HMTool;
import com.almefen.client.R;

public class PlatFormDialog extends Dialog implements android.view.View.OnClickListener{

    //文本输入框
    private EditText metPlatformAddress;
    
    //按钮
    private Button mbtnPlatform;;
    
    //上下文
    private Context mContext;
    
    //构造函数
    public PlatFormDialog(Context context) {
        // requestFeature must be called before content is set, which happens later in onCreate.
        super(context, R.style.dialog);
        mContext = context;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_platform_set_dialog);
        
        metPlatformAddress = (EditText)findViewById(R.id.platform_address);
        mbtnPlatform = (Button)findViewById(R.id.platform_yes);
        mbtnPlatform.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            //确定按钮
            case R.id.platform_yes:
                //获取平台地址
                String strPlatform = metPlatformAddress.getText().toString().trim();
                
                //判断平台地址是否为空
                if (strPlatform.equals("")) {
                    // The input is trimmed first, so text made only of spaces counts as empty. The
                    // break leaves the dialog open for another try.
                    Toast.makeText(mContext, "平台地址不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                
                //设置查询ip
                HMEngine.getEngine().getData().mLoginServerInfo.ip = strPlatform.trim();
                //把平台地址保存到SharedPreferences中
                SharedPreferences sp = mContext.getSharedPreferences(
                        "user_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor spe = sp.edit();
                // The key "platform_address" gets the ASSETS_FILE_NAME constant, while the address
                // the user typed is stored under "ServerAddress".
                spe.putString("platform_address",HMMsgDefines.ASSETS_FILE_NAME);
                spe.putString("ServerAddress",HMEngine.getEngine().getData().mLoginServerInfo.ip);
                // commit writes synchronously, so the values are stored before getAssetsInfo is
                // called.
                spe.commit();
                Toast.makeText(mContext, "平台地址设置成功", Toast.LENGTH_SHORT).show();
                //加载地址信息
                HMTool.getAssetsInfo(mContext);
                
                // The dialog closes only on the success path.
                this.dismiss();
                break;
        }
    }

}
