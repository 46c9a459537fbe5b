// Stand-in for the product SDK's SeparatorManager: field separators, record separators and text
// qualifiers.
package com.pb.spectrum.productsdk.api.separator;

import java.util.List;

public interface SeparatorManager {

    List<Separator> getFieldSeparators();

    void saveFieldSeparator(Separator separator);

    void deleteFieldSeparator(Separator separator);

    List<Separator> getRecordSeparators();

    void saveRecordSeparator(Separator separator);

    void deleteRecordSeparator(Separator separator);

    List<Separator> getTextQualifiers();

    void saveTextQualifier(Separator separator);

    void deleteTextQualifier(Separator separator);
}
