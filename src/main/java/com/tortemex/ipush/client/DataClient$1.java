/*
 * Empty package-private class with no fields or methods.
 */
package com.tortemex.ipush.client;

class DataClient$1 {

}
