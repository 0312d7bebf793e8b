/*
 * A list view for picking a file from the device file system. loadFiles lists currentPath into
 * items and binds them, and onItemClick either changes currentPath and reloads or, on a file,
 * closes the dialog and hands the choice to the listener. Each row is a map with name, path and
 * img keys. Rows are ordered as navigation entries, then readable directories, then files that
 * pass the extension filter. The context must be an Activity, since picking a file casts it to one
 * to dismiss the dialog.
 */
package com.taltetro.cloud.pos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.taltetro.cloud.rpos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FileListView extends ListView implements AdapterView.OnItemClickListener {
    //用户选择之后的回调
    private BundleCallback listener = null;
    //当前的路徑
    private String currentPath = "/";
    //绑定的列表
    private List items = null;
    //dialog id
    private int dialogId=0;
    private Map iconResources = null;
    /**
     * Holds the lowercased filter, expected as entries like ".csv;.txt;"; an empty value lets
     * every file through.
     */
    private String filterExtensions=null;
    public FileListView(Context context, int dialogId, BundleCallback listener,
                        String filterExtensions, Map iconResources) {
        super(context);
        this.iconResources = iconResources;
        if(filterExtensions == null) this.filterExtensions = "";
        else this.filterExtensions = filterExtensions.toLowerCase();
        this.listener = listener;
        this.dialogId=dialogId;
        this.setOnItemClickListener(this);
        loadFiles();
    }

    /**
     * Returns the number of entries read from currentPath, or -1 when listing failed; on failure
     * items and the adapter keep their previous contents.
     */
    private int loadFiles() {

        File[] files = null;
        //依據目前路徑讀取裝置信息
        try {
            // listFiles gives null for an unreadable path or one that is not a directory, which
            // leads to the toast branch below.
            files = new File(currentPath).listFiles();
        } catch (Exception e) {
        }
        if (files != null) {
            if (items == null)
                items = new ArrayList(files.length);
            else
                items.clear();
            List fileList = new ArrayList();
            List directoryList = new ArrayList();
            //如果不是首目錄
            if (!currentPath.equals("/")) {
                //加入"/"相當於是首目錄
                Map map = new HashMap();
                map.put("name", "/");
                map.put("path", "/");
                map.put("img", iconFor("/"));
                items.add(map);
                //加入".."
                map = new HashMap();
                map.put("name", "..");
                map.put("path", currentPath);
                map.put("img", iconFor(".."));
                items.add(map);
            }
            //遍歷子目錄
            for (File file : files) {
                if (file.isDirectory()) {
                    // Directories whose contents cannot be listed are left out, so the user cannot
                    // step into a folder that would fail to load.
                    if (file.listFiles() != null) {
                        Map map = new HashMap();
                        map.put("name", file.getName());
                        map.put("path", file.getPath());
                        map.put("img", iconFor("."));
                        directoryList.add(map);

                    }
                } else if (file.isFile()) {
                    String fileName = file.getName();
                    //获取扩展名
                    int pos = fileName.lastIndexOf('.');
                    // Example: "Report.CSV" gives pos 6 and extension "csv", which matches ".csv;"
                    // in the filter. A name without a dot gets an empty extension and is shown
                    // only when there is no filter.
                    String fileExt = pos < 0 ? "" : fileName.substring(pos + 1);
                    fileExt = fileExt.toLowerCase();
                    //判断在过滤文件列表中
                    if (filterExtensions == null || filterExtensions.length() == 0
                            || (fileExt.length() > 0 && filterExtensions.indexOf("." + fileExt + ";") >= 0)) {
                        Map map = new HashMap();
                        map.put("name", file.getName());
                        map.put("path", file.getPath());
                        map.put("img", iconFor(fileExt));
                        fileList.add(map);
                    }
                }
            }
            // Directories go before files, and both follow the navigation rows; positions in items
            // match the adapter rows that onItemClick receives.
            items.addAll(directoryList);
            items.addAll(fileList);
            SimpleAdapter sa = new SimpleAdapter(this.getContext(), items,
                    R.layout.filedialogitem, new String[]{"img", "name", "path"},
                    new int[]{R.id.filedialogitem_img, R.id.filedialogitem_name, R.id.filedialogitem_path});
            setAdapter(sa);
            return files.length;
        } else {
            Toast.makeText(getContext(), "No rights to access!", Toast.LENGTH_SHORT).show();
        }
        return -1;
    }

    // 按扩展名取图标资源，找不到时使用 "" 对应的默认图标
    private int iconFor(String extension) {
        // Map values must be Integer resource ids. With no map, or with neither key present, 0 is
        // returned.
        int result=0;
        if(iconResources !=null){
            if(iconResources.containsKey(extension)){
                result = (Integer)iconResources.get(extension);
            }else if(iconResources.containsKey("")){
                result = (Integer)iconResources.get("");
            }
        }
        return result;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
        String path = (String) ((Map) items.get(i)).get("path");
        String name = (String) ((Map) items.get(i)).get("name");
        //判斷這個是否是最上層
        if (name.equals("/") || name.equals("..")) {
            File file = new File(path);
            String parentPath = file.getParent();
            if (parentPath != null) {
                currentPath = parentPath;
            } else {
                currentPath = "/";
            }
        } else {//如果是檔案
            File file = new File(path);
            if (file.isFile()) {
                ((Activity) this.getContext()).dismissDialog(dialogId);
                Bundle bundle = new Bundle();
                bundle.putString("path", path);
                bundle.putString("name", name);
                listener.accept(bundle);
                return;
            }
            //如果是目錄
            else if (file.isDirectory())
                currentPath = path;
        }
        // Also reached when the path is no longer a file or a directory, which just relists
        // currentPath.
        loadFiles();
    }

}
