/*
 * Loads the data push configuration from a YAML stream into a static group and gives each config
 * its runtime collaborators. init must run before get, because get reads the field that init
 * fills. For each config, init installs a data fetcher, a sync predicate and a post-sync process.
 * Each one is either the class named in the config, built by reflection through a public
 * constructor taking that DataPushConfig, or a default when no class is named. Any reflection
 * failure is rethrown as ExceptionInInitializerError, which aborts init.
 */
package com.rennero.posdata.core;

import com.rennero.posdata.core.fetcher.NoOpPredicatePostProcessor;
import com.rennero.posdata.core.fetcher.SimpleDataFetcher;
import com.rennero.posdata.model.DataPushConfig;
import com.rennero.posdata.model.DataPushConfigGroup;
import com.google.common.base.Strings;

import java.io.InputStream;
import java.util.List;

import org.yaml.snakeyaml.TypeDescription;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;

/**
 * <h1>DataPushConfigs</h1>
 * This class loads the configuration yaml file which contains the list of configs
 */
public class DataPushConfigs {
    /**
     * This stays null until init runs, so calling get earlier throws NullPointerException.
     */
    private static DataPushConfigGroup _configs;
    public static void init(InputStream configYaml) {
        Constructor constructor = new Constructor(DataPushConfigGroup.class);
        TypeDescription typeDescription = new TypeDescription(DataPushConfig.class);
        // Declaring String keys and values makes SnakeYAML build keyColumns and dataColumns as
        // String-to-String maps.
        typeDescription.putMapPropertyType("keyColumns", String.class,String.class);
        typeDescription.putMapPropertyType("dataColumns",String.class,String.class);

        TypeDescription groupTypeDescription = new TypeDescription(DataPushConfigGroup.class);
        // This tells SnakeYAML to build each item of the configs list as a DataPushConfig.
        groupTypeDescription.putListPropertyType("configs", DataPushConfig.class);

        constructor.addTypeDescription(typeDescription);
        constructor.addTypeDescription(groupTypeDescription);
        Yaml yaml = new Yaml(constructor);
        // The cast assumes the document's root maps to a DataPushConfigGroup.
        _configs = (DataPushConfigGroup) yaml.load(configYaml);

        // Configs are prepared in file order. If one fails, _configs is already assigned but the
        // configs after it get no fetcher, predicate or post-sync process.
        _configs.getConfigs().stream().forEach(cfg-> {
            createDataFetcher(cfg);
            createSyncPredicate((cfg));
            createPostSyncProcess(cfg);
        });
    }

    public static List<DataPushConfig> get() { return  _configs.getConfigs();}

    /**
     * A named class needs a public constructor taking a DataPushConfig and must implement
     * IPostSyncProcess. A missing class, a missing constructor or the wrong type throws inside the
     * try and is wrapped.
     */
    private static void createPostSyncProcess(DataPushConfig dataPushConfig) {

        if(!Strings.isNullOrEmpty(dataPushConfig.getPostSyncProcessClass())) {
            java.lang.reflect.Constructor<IPostSyncProcess> constructor;
            try {
                constructor = (java.lang.reflect.Constructor<IPostSyncProcess>)
                        Class.forName(dataPushConfig.getPostSyncProcessClass()).getConstructor(DataPushConfig.class);
                IPostSyncProcess instance = constructor.newInstance(dataPushConfig);
                dataPushConfig.setPostSyncProcess(instance);

            } catch (Exception e) {
                throw new ExceptionInInitializerError(e);
            }
        }else {
            // The no-op default means getPostSyncProcess is never null for configs that init
            // handled.
            dataPushConfig.setPostSyncProcess(new NoOpPredicatePostProcessor(dataPushConfig));
        }

    }

    private static void createSyncPredicate(DataPushConfig dataPushConfig) {
        if(!Strings.isNullOrEmpty(dataPushConfig.getSyncPredicateClass())) {
            java.lang.reflect.Constructor<ISyncPredicate> constructor;
            try {
                constructor = (java.lang.reflect.Constructor<ISyncPredicate>)
                        Class.forName(dataPushConfig.getSyncPredicateClass()).getConstructor(DataPushConfig.class);
                ISyncPredicate instance = constructor.newInstance(dataPushConfig);
                dataPushConfig.setSyncPredicate(instance);

            } catch (Exception e) {
                throw new ExceptionInInitializerError(e);
            }
        }else{
            // The same NoOpPredicatePostProcessor class also serves as the default predicate.
            dataPushConfig.setSyncPredicate(new NoOpPredicatePostProcessor(dataPushConfig));
        }
    }

    /**
     * Unlike the other two creators, this one falls back to SimpleDataFetcher, which is built from
     * the config.
     */
    private static void createDataFetcher(DataPushConfig dataPushConfig) {
        if(!Strings.isNullOrEmpty(dataPushConfig.getCustomDataFetcherClass())) {
            java.lang.reflect.Constructor<IDataFetcher> constructor;
            try {
                constructor = (java.lang.reflect.Constructor<IDataFetcher>)
                        Class.forName(dataPushConfig.getCustomDataFetcherClass()).getConstructor(DataPushConfig.class);

                IDataFetcher instance = constructor.newInstance(dataPushConfig);
                dataPushConfig.setDataFetcher(instance);

            } catch (Exception e) {
                throw new ExceptionInInitializerError(e);
            }
        } else{
            dataPushConfig.setDataFetcher(new SimpleDataFetcher(dataPushConfig));
        }
    }
}
