package com.rensatec.push

/**
 * The message inbox of a push service.
 */
interface Inbox
