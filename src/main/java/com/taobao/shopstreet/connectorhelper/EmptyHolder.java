/*
 * Has no fields or behaviour beyond its package-private no-argument constructor.
 */
package com.taobao.shopstreet.connectorhelper;

class EmptyHolder
{

    EmptyHolder()
    {
    }

}
