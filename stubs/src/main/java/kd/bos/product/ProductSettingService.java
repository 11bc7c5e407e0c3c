// Stand-in for the host platform's interface: the product settings, e.g. the fields a form hides.
package kd.bos.product;

import java.util.List;

public interface ProductSettingService {

    List<String> getFormDisVisitField(String formId);
}
