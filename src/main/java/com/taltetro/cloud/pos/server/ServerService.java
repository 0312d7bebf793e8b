package com.taltetro.cloud.pos.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.http.server.a_2;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.rpos.R;

public class ServerService extends Service {
    public static a_2 server;
    public static com.c.a.b serverBuilder;

    public ServerService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this, ((byte) 0));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServerService.serverBuilder = com.c.a.b.a();
        ServerService.serverBuilder.a(Integer.parseInt(PosDatabase.getSysParm("localServicePortMajor", this.getString(R.string.LocalServicePortValue))));
        ServerService.serverBuilder.b();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (ServerService.server != null && ServerService.server.c()) {
            ServerService.server.b();
            Toast.makeText(this, "\u4e3b\u6536\u94f6\u5173\u95ed", 1).show();
        } else {
            ConnectServerHandler.connectedClients.clear();
            LogUtil.info(new StringBuilder("\u8bf7\u6c42url\uff1a\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\uff1a").append(String.format("%s_%s", PosDatabase.getSysParm("TenantCode", ""), PosDatabase.getSysParm("BranchCode", ""))).toString());
            ServerService.serverBuilder.a("cy/ConnectServer", new ConnectServerHandler());
            ServerService.serverBuilder.a("cy/Order", new OrderListHandler());
            ServerService.serverBuilder.a("cy/SynchronizeOrder", new SynchronizeOrderHandler());
            ServerService.serverBuilder.a("cy/SynchronizeTable", new SynchronizeTableHandler());
            ServerService.serverBuilder.a("cy/Order/Update", new AndServerUpdateOrderHandler(this));
            ServerService.serverBuilder.a("cy/Table/Update", new UpdateTableHandler());
            ServerService.serverBuilder.a("cy/Table", new AllTablesHandler());
            ServerService.server = ServerService.serverBuilder.c();
            ServerService.server.a();
            Toast.makeText(this, "\u4e3b\u6536\u94f6\u542f\u52a8", 1).show();
        }
    }
}
