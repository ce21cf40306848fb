/*
 * Describes the Analyse database: its base name, and a table list whose only entry is
 * AnalyseEventDBModel. The constructor passes the context and suffix on to IBaseDbHelper.
 */
package xyz.calretra.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import xyz.calretra.common.analyse2.db.AnalyseEventDBModel;
import xyz.calretra.common.v2.model.IDatabaseModel;
import xyz.calretra.common.v2.persistent.db.IBaseDbHelper;

/**
 * Analyse 数据库，仅包含 AnalyseEventDBModel 表
 */
public class AnalyseDbHelper extends IBaseDbHelper
{

    @Override
    public String createDBNameWithoutSuffix()
    {
        return "Analyse";
    }

    @Override
    public List<Class<? extends IDatabaseModel>> acceptTable()
    {
        // A fresh list is built on each call.
        List<Class<? extends IDatabaseModel>> classList = new ArrayList<>();
        classList.add(AnalyseEventDBModel.class);
        return classList;
    }

    public AnalyseDbHelper(Context context, String suffix)
    {
        super(context, suffix);
    }
}
