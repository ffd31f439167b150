package com.rensatec.push.salesforce

import com.rensatec.push.Inbox

/**
 * The Marketing Cloud inbox (enabled on the SDK by SalesforcePushHandler).
 */
class SalesforceInbox : Inbox
