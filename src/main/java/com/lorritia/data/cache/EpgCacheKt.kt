package com.lorritia.data.cache
