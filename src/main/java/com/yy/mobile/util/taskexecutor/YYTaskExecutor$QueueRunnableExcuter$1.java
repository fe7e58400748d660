package com.yy.mobile.util.taskexecutor;
