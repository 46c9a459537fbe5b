package com.pb.spectrum.platform.server.config.core.service.impl;

import com.g1.dcg.stage.metadata.Option;
import com.pb.spectrum.platform.server.config.api.service.ServiceConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This merges stored attribute values into a newly built service and keeps only values that the
 * new option definitions still accept.
 */
public class ServiceOptionMerger
{
    /**
     * Merge options from two services.
     *
     * @param options     Options for into service
     * @param intoService Service where options are merged
     * @param fromService Service where options are merged from
     * @return Flag indicating that result of merge is different from the from service
     */
    public boolean merge(List<Option> options, ServiceConfiguration intoService, ServiceConfiguration fromService)
    {
        // No earlier service means everything is new, so this reports a change without touching
        // intoService.
        if (fromService == null)
        {
            return true;
        }
        // The server id is carried over before the options check, so it is copied even when
        // options is null.
        intoService.setServerId(fromService.getServerId());

        if (options == null)
        {
            return false;
        }
        
        // This copies the source attributes so the loop never changes fromService. intoAttributes
        // is written in place.
        Map<String, String> fromAttributes = new HashMap<>(fromService.getAttributes());
        Map<String, String> intoAttributes = intoService.getAttributes();
        for (String key : fromAttributes.keySet())
        {
            // Keys missing from the new service are dropped, and an old value is kept only if a
            // matching option accepts it.
            if (intoAttributes.containsKey(key))
            {
                String value = fromAttributes.get(key);
                for (Option option : options)
                {
                    if (option.getName().equals(key) && option.isValidValue(value))
                    {
                        intoAttributes.put(key, value);
                        break;
                    }
                }
            }
        }

        // Key sets {a,b} against {a} count as modified. With equal keys, this compares value
        // collections only, so a swap such as {a=1,b=2} against {a=2,b=1} is missed.
        boolean modified = !intoAttributes.keySet().equals(fromAttributes.keySet());
        if (!modified)
        {
            modified = !intoAttributes.values().containsAll(fromAttributes.values());
        }

        return modified;
    }
}
