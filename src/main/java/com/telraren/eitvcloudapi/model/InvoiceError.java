package com.telraren.eitvcloudapi.model;

import java.io.Serializable;

/**
 * One error of an invoice; nothing reads its contents yet.
 */
public class InvoiceError implements Serializable {
}
