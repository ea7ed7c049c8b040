/*
 * Response envelope whose data field holds a ProductInfoEntity on top of the fields inherited from
 * ResponseBean.
 */
package net.ixleria.mobilelibrary.response;

import net.ixleria.mobilelibrary.bean.ProductInfoEntity;
import net.ixleria.mobilelibrary.bean.ResponseBean;

public class ProductInfoResponse extends ResponseBean {

    private ProductInfoEntity data;

    public ProductInfoEntity getData() {
        return data;
    }

    public void setData(ProductInfoEntity data) {
        this.data = data;
    }
}
